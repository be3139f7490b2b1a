/*
 * Looks up cultures in the CultureInfo.xml resource by streaming it with StAX, filtered so that
 * only start elements reach the code. Each lookup opens the resource again and scans Culture
 * elements from the top, handing each one to a CultureVisitor. The first element the visitor both
 * matches and processes ends the scan, and the reader and stream are closed in every case.
 * loadCulture copies a matched element's attributes and its following DateTimeFormat element into
 * a CultureInfo2, while getNameForLcid returns the Name of the element whose LCID matches. The
 * first resource path that opens is remembered for later calls.
 */
package tika.words.internal;

import gti.cn.tika.words.ref.Ref;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.StreamFilter;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

final class CultureInfoReader {

    /**
     * The LCID is compared as decimal text, so 1033 matches only an attribute written exactly
     * "1033". With no match, or an lcid of 0 or below, the result is the empty string.
     */
    public static String getNameForLcid(int lcid) {
        if (lcid <= 0) {
            return MessageFormatter.EMPTY;
        }

        final String lcidText = String.valueOf(lcid);
        // The Ref holder lets the anonymous visitor pass the found name back, since it cannot
        // assign a local variable.
        var name = new Ref<>(MessageFormatter.EMPTY);

        search(new CultureVisitor() {
            @Override
            public boolean matches(XmlReader r) {
                return lcidText.equals(r.getAttribute("LCID"));
            }

            @Override
            public boolean process(XmlReader r) {
                name.set(r.getAttribute("Name"));
                return true;
            }
        }, true);

        return name.get();
    }

    /**
     * When process returns false, scanning continues with later Culture elements. Any exception
     * during the scan is logged, and the result is then false.
     */
    private static boolean search(CultureVisitor visitor, boolean stopOnMatch) {

        XmlReader reader = openReader();

        try {
            for (; ; ) {
                if (!reader.hasNext()) {
                    break;
                }
                // Skips any event that is not a start element.
                if (reader.next() != XMLStreamConstants.START_ELEMENT) {
                    continue;
                }
                if (!"Culture".equals(reader.getLocalName())) {
                    continue;
                }
                if (!visitor.matches(reader)) {
                    continue;
                }
                if (!visitor.process(reader)) {
                    continue;
                }

                return true;
            }
        } catch (Exception ex) {
            LogHelper.logSevereThrowable(ex);
        } finally {
            reader.close();
        }

        return false;
    }

    /**
     * Stacks a StAX reader on the raw stream, filters it to start elements and wraps it. The raw
     * stream is kept on the XmlReader because closing a StAX reader does not close its input. If
     * setup fails, the stream is closed and an IllegalStateException is thrown.
     */
    private static XmlReader openReader() {
        InputStream in = openCultureXml();
        try {
            XMLStreamReader r1 = xmlInputFactory.createXMLStreamReader(in);
            XMLStreamReader filtered = xmlInputFactory.createFilteredReader(r1, startElementFilter);
            XmlReader reader = new XmlReader(XmlEventReaderFactory.wrap(filtered));
            reader.stream = in;
            return reader;
        } catch (XMLStreamException ex) {
            LogHelper.logSevereThrowable(ex);
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            throw new IllegalStateException("Cannot read CultureInfo.xml");
        }
    }

    /**
     * Tries three resource names in order and remembers the first that opens in resourcePath. For
     * package tika.words.internal the second name is
     * "/tika/words/internal/resources/CultureInfo.xml" and the third is
     * "/tika/words/resources/CultureInfo.xml".
     */
    private static InputStream openCultureXml() {
        Class<CultureInfoReader> type = CultureInfoReader.class;
        var resourceName = resourcePath;

        // Once a path has opened, later calls reuse it and skip the search.
        if (resourceName != null) {
            return type.getResourceAsStream(resourceName);
        }

        var stream = type.getResourceAsStream(
                resourceName = "/gti/cn/tika/words/resources/CultureInfo.xml");
        if (stream != null) {
            resourcePath = resourceName;
            return stream;
        }

        var ns = "/" + type.getPackage().getName().replaceAll("\\.", "/");
        stream = type.getResourceAsStream(resourceName = ns + "/resources/CultureInfo.xml");
        if (stream != null) {
            resourcePath = resourceName;
            return stream;
        }

        var last = ns.substring(0, ns.lastIndexOf("/"));
        stream = type.getResourceAsStream(resourceName = last + "/resources/CultureInfo.xml");
        if (stream != null) {
            resourcePath = resourceName;
            return stream;
        }

        throw new java.lang.IllegalStateException("CultureInfo.xml cannot be found");
    }

    /**
     * The filter lets through only start elements, so the next event is the next start element in
     * the document. It is read as the date-time format only when it is named DateTimeFormat;
     * otherwise the culture gets no format. An exception, such as one from a missing integer
     * attribute, is logged and returns false, so search moves on to later elements.
     */
    private static boolean readCulture(XmlReader src, CultureInfo2 dest) {
        try {
            if (!readCultureAttributes(src, dest)) {
                return false;
            }
            if (!src.hasNext()) {
                return true;
            }
            readDateTimeFormat(src.next(), src, dest);
            return true;
        } catch (Exception ex) {
            LogHelper.logSevereThrowable(ex);
            return false;
        }
    }

    /**
     * The calendar id and optional calendars are stored here before readDateTimeFormat runs,
     * because that step calls getCalendar on the culture. A missing Type, LCID, CalendarId or
     * OptionalCalendars attribute makes the parsing throw.
     */
    private static boolean readCultureAttributes(XmlReader src, CultureInfo2 dest) {
        if (!"Culture".equals(src.getLocalName())) {
            return false;
        }

        // Every attribute is parsed; only some are stored on the culture.
        int type = src.getIntAttribute("Type");
        String name = src.getAttribute("Name");
        dest.setName(name);
        String englishName = src.getAttribute("EnglishName");
        String nativeName = src.getAttribute("NativeName");
        String displayName = src.getAttribute("DisplayName");
        int lcid = src.getIntAttribute("LCID");
        dest.setLcid(lcid);
        int calendarId = src.getIntAttribute("CalendarId");
        dest.setCalendarId(calendarId);
        int[] opts = src.getIntArrayAttribute("OptionalCalendars");
        dest.setOptionalCalendars(opts);
        boolean isNeutralCulture = src.getBooleanAttribute("IsNeutralCulture");
        String twoLetterISOLanguageName =
                src.getAttribute("TwoLetterISOLanguageName");
        String threeLetterISOLanguageName =
                src.getAttribute("ThreeLetterISOLanguageName");
        String threeLetterWindowsLanguageName =
                src.getAttribute("ThreeLetterWindowsLanguageName");
        String listSeparator = src.getAttribute("ListSeparator");
        dest.setListSeparator(listSeparator);

        return true;
    }

    private static void readDateTimeFormat(int eventType, XmlReader src, CultureInfo2 dest) {
        if (eventType != XMLStreamConstants.START_ELEMENT) {
            return;
        }

        if (!"DateTimeFormat".equals(src.getLocalName())) {
            return;
        }

        var dtfi = new DateTimeFormatInfo();
        // getCalendar relies on the calendar data stored by readCultureAttributes. When the
        // CalendarId attribute was 0, it fills calendarId from the first optional calendar.
        int calendarId = dest.getCalendar().getCalendarId();
        dtfi.setLongDatePattern(src.getAttribute("LongDatePattern"));
        dtfi.setLongTimePattern(src.getAttribute("LongTimePattern"));
        dtfi.setShortDatePattern(src.getAttribute("ShortDatePattern"));
        dtfi.setShortTimePattern(src.getAttribute("ShortTimePattern"));
        dtfi.setMonthDayPattern(src.getAttribute("MonthDayPattern"));
        dtfi.setYearMonthPattern(src.getAttribute("YearMonthPattern"));

        dtfi.setDateSeparator(src.getAttribute("DateSeparator"));
        dtfi.setTimeSeparator(src.getAttribute("TimeSeparator"));

        dtfi.setFullDateTimePattern(src.getAttribute("FullDateTimePattern"));
        dtfi.setPMDesignator(src.getAttribute("PMDesignator"));
        dtfi.setAMDesignator(src.getAttribute("AMDesignator"));
        dtfi.setRfc1123Pattern(src.getAttribute("RFC1123Pattern"));
        dtfi.setSortableDateTimePattern(src.getAttribute("SortableDateTimePattern"));
        dtfi.setUniversalSortablePattern(src.getAttribute("UniversalSortableDateTimePattern"));
        // Stored in slot 0 of the culture's format array.
        dest.setDateTimeFormat(dtfi);
    }

    /**
     * The name is matched case-insensitively, so "EN-us" finds an element named "en-US". An empty
     * or null name returns false without opening the resource.
     */
    public static boolean loadCulture(CultureInfo2 culture) {
        String cultureName = culture.getCultureName();
        if (MessageFormatter.isNullOrEmpty(cultureName)) {
            return false;
        }

        return search(new CultureVisitor() {
            @Override
            public boolean matches(XmlReader r) {
                return cultureName.equalsIgnoreCase(r.getAttribute("Name"));
            }

            @Override
            public boolean process(XmlReader r) {
                return readCulture(r, culture);
            }
        }, true);
    }

    private static final XmlInputFactory xmlInputFactory =
            XmlInputFactoryProvider.create(false, true);

    /**
     * Accepts only start elements, so text, comments and end tags never reach search or
     * readCulture.
     */
    private static final StreamFilter startElementFilter = new StreamFilter() {
        @Override
        public boolean accept(XMLStreamReader r) {
            return r.isStartElement();
        }
    };

    ///! The CultureInfo.xml resource path, if CultureInfo.xml was found
    ///! successfully, null otherwise.
    private static volatile String resourcePath;

    /**
     * matches selects a Culture element, and process loads it or returns false to keep scanning.
     */
    interface CultureVisitor {
        boolean matches(XmlReader reader);

        boolean process(XmlReader reader);
    }

    static final class XmlReader {
        private final ExtendedReader reader;
        private InputStream stream;

        public final String getLocalName() {return reader.getLocalName();}

        /**
         * The input stream is closed in the finally block even when closing the StAX reader fails.
         * Failures are logged, not thrown.
         */
        public final void close() {
            try {
                reader.close();
            } catch (XMLStreamException ex) {
                LogHelper.logSevereThrowable(ex);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ex) {
                        LogHelper.logSevereThrowable(ex);
                    }
                }
            }
        }

        public final boolean hasNext() throws XMLStreamException {
            return reader.hasNext();
        }

        public final int next() throws XMLStreamException {
            return reader.next();
        }

        /**
         * Boolean.parseBoolean returns true only for "true" in any letter case, so a missing
         * attribute gives false.
         */
        public final boolean getBooleanAttribute(String attributeName) {
            return Boolean.parseBoolean(getAttribute(attributeName));
        }

        /**
         * Looks the attribute up with an empty namespace URI; a missing attribute gives null.
         */
        public final String getAttribute(String attributeName) {
            return reader.getAttributeValue(MessageFormatter.EMPTY, attributeName);
        }

        /**
         * Splits on commas without trimming: "1,2" gives {1, 2}, while "1, 2" makes parseInt
         * throw.
         */
        public final int[] getIntArrayAttribute(String attributeName) {
            String value = getAttribute(attributeName);
            String[] splitValues = value.split(",");
            int[] intValues = new int[splitValues.length];

            for (int i = 0; i < intValues.length; i++) {
                intValues[i] = Integer.parseInt(splitValues[i]);
            }

            return intValues;
        }

        /**
         * A missing or non-numeric attribute makes parseInt throw NumberFormatException.
         */
        public final int getIntAttribute(String attributeName) {
            return Integer.parseInt(getAttribute(attributeName));
        }

        XmlReader(ExtendedReader reader) {
            this.reader = reader;
        }
    }

    private CultureInfoReader() {
    }
}
