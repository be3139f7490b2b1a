/*
 * Wraps print settings and sends a Pageable document to a printer through java.awt.print, with one
 * PrinterJob for each group of pages. create checks the settings. submit picks the printer, copies
 * the settings' attributes, adds the group's page ranges and job name, and prints. The private
 * helpers find the named print service and compress page numbers into ranges.
 */
package com.drarorel.tika.asp.words.internal;

import java.awt.print.Pageable;
import java.awt.print.PrinterJob;
import java.util.List;
import java.util.Map;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;

/**
 * One print request on a printer: the printer named by the settings (the default printer when
 * none is named) with the settings' attributes.
 */
public final class PrintJob
{
    private PrintJob(PrintSettings settings)
    {
        this.settings = settings;
    }

    public static PrintJob create(PrintSettings settings)
    {
        if (settings == null)
            throw new NullPointerException("settings");
        return new PrintJob(settings);
    }

    /**
     * True when the settings ask for landscape or reverse landscape orientation.
     */
    public boolean shouldUseLandscape()
    {
        // With no orientation attribute set, get returns null and the answer is false.
        Object orientation = settings.getAttributes().get(OrientationRequested.class);
        return OrientationRequested.LANDSCAPE.equals(orientation)
                || OrientationRequested.REVERSE_LANDSCAPE.equals(orientation);
    }

    /**
     * Prints the pages of document, one submission per paper tray. pagesByTray maps a tray to the
     * 1-based page numbers printed from it; each group is sent with its pages as the page ranges
     * and with jobName (or fileName when jobName is empty) as the job name.
     */
    public void submit(Pageable document, String jobName, String fileName,
            Map<Integer, List<Integer>> pagesByTray) throws Exception
    {
        // A null or empty job name falls back to the file name; if that is empty too, no name is
        // set at all.
        String name = (jobName == null || jobName.isEmpty()) ? fileName : jobName;

        for (List<Integer> pages : pagesByTray.values())
        {
            // Empty or null groups are skipped, which also keeps toPageRanges from ever seeing an
            // empty list.
            if (pages == null || pages.isEmpty())
                continue;

            // A fresh PrinterJob for each group, so the page ranges and name of one group do not
            // carry into the next.
            PrinterJob job = PrinterJob.getPrinterJob();
            // Looked up for each group; an unknown printer name throws before anything in that
            // group is printed.
            PrintService service = findService(settings.getPrinterName());
            if (service != null)
                job.setPrintService(service);
            job.setPageable(document);
            if (name != null && !name.isEmpty())
                job.setJobName(name);

            // The settings' attributes are copied into a new set, so adding this group's ranges
            // leaves the settings untouched.
            PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet(settings.getAttributes());
            attributes.add(toPageRanges(pages));
            if (name != null && !name.isEmpty())
                attributes.add(new JobName(name, null));
            job.print(attributes);
        }
    }

    /**
     * The print service of that name, or null for the default printer when name is empty.
     */
    private static PrintService findService(String name)
    {
        if (name == null || name.isEmpty())
            return null;

        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null))
        {
            // Names must match exactly, including case.
            if (name.equals(service.getName()))
                return service;
        }
        throw new IllegalArgumentException("Printer '" + name + "' is not found.");
    }

    /**
     * Ascending runs of consecutive pages become one range each: 1, 2, 3, 7 give 1-3 and 7-7.
     */
    private static PageRanges toPageRanges(List<Integer> pages)
    {
        int[] sorted = new int[pages.size()];
        for (int i = 0; i < sorted.length; i++)
            sorted[i] = pages.get(i);
        // Sorting first lets the pages arrive in any order.
        java.util.Arrays.sort(sorted);

        java.util.ArrayList<int[]> ranges = new java.util.ArrayList<int[]>();
        int start = sorted[0];
        int end = sorted[0];
        for (int i = 1; i < sorted.length; i++)
        {
            // A repeated page (sorted[i] == end) is absorbed, so 3, 3, 4 gives the single range
            // 3-4.
            if (sorted[i] == end || sorted[i] == end + 1)
            {
                end = sorted[i];
                continue;
            }
            ranges.add(new int[] { start, end });
            // A gap closes the current run and starts a new one at this page.
            start = end = sorted[i];
        }
        // The last run is still open after the loop and is closed here.
        ranges.add(new int[] { start, end });
        return new PageRanges(ranges.toArray(new int[ranges.size()][]));
    }

    private final PrintSettings settings;
}
