package com.drarorel.tika.asp.words;

/**
 * Holds int constants for layout events. The values run without gaps from 0 to 11.
 */
public final class PageLayoutEvent {

    private PageLayoutEvent()
    {
    }

    /**
     * NONE is 0 and works in getName, toString and fromName like any other event.
     */
    public final static int NONE = 0;
    /**
     * An event of this type is sent frequently during processing.
     */
    public final static int WATCH_DOG = 1;
    /**
     * Means that layout has started building internal layout model.
     */
    public final static int BUILD_STARTED = 2;
    /**
     * Means that layout has finished building internal layout model and core pagination stage has finished.
     */
    public final static int BUILD_FINISHED = 3;
    /**
     * Means that layout has started conversion of objects from document layout model.
     */
    public final static int CONVERSION_STARTED = 4;
    /**
     * Means that layout has finished conversion of objects from document layout model.
     */
    public final static int CONVERSION_FINISHED = 5;
    /**
     * Means that layout has started reflow of page contents.
     */
    public final static int REFLOW_STARTED = 6;
    /**
     * Means that layout has finished reflow of page contents.
     */
    public final static int REFLOW_FINISHED = 7;
    /**
     * Means that layout has started reflow of specified page contents.
     */
    public final static int PART_REFLOW_STARTED = 8;
    /**
     * Means that layout has finished reflow of specified page contents.
     */
    public final static int PART_REFLOW_FINISHED = 9;
    /**
     * Means that layout has started rendering of specified page contents.
     */
    public final static int PART_RENDERING_STARTED = 10;
    /**
     * Means that layout has finished rendering of specified page contents.
     */
    public final static int PART_RENDERING_FINISHED = 11;

    /**
     * Count of defined events. Because values are contiguous from 0, any v with 0 <= v < length is
     * valid. Raise this with every new constant.
     */
    public final static int length = 12;

    /**
     * Returns the upper-case constant name, for example WATCH_DOG for 1. Values outside 0 to 11
     * return the unknown text rather than an exception.
     */
    public static String getName(int pageLayoutEvent) {
        switch (pageLayoutEvent) {
            case NONE:
                return "NONE";
            case WATCH_DOG:
                return "WATCH_DOG";
            case BUILD_STARTED:
                return "BUILD_STARTED";
            case BUILD_FINISHED:
                return "BUILD_FINISHED";
            case CONVERSION_STARTED:
                return "CONVERSION_STARTED";
            case CONVERSION_FINISHED:
                return "CONVERSION_FINISHED";
            case REFLOW_STARTED:
                return "REFLOW_STARTED";
            case REFLOW_FINISHED:
                return "REFLOW_FINISHED";
            case PART_REFLOW_STARTED:
                return "PART_REFLOW_STARTED";
            case PART_REFLOW_FINISHED:
                return "PART_REFLOW_FINISHED";
            case PART_RENDERING_STARTED:
                return "PART_RENDERING_STARTED";
            case PART_RENDERING_FINISHED:
                return "PART_RENDERING_FINISHED";
            default:
                return "Unknown PageLayoutEvent value.";
        }
    }

    /**
     * Returns the display form, for example WatchDog for 1. fromName does not parse this form, so
     * toString output cannot be turned back into a value.
     */
    public static String toString(int pageLayoutEvent) {
        switch (pageLayoutEvent) {
            case NONE:
                return "None";
            case WATCH_DOG:
                return "WatchDog";
            case BUILD_STARTED:
                return "BuildStarted";
            case BUILD_FINISHED:
                return "BuildFinished";
            case CONVERSION_STARTED:
                return "ConversionStarted";
            case CONVERSION_FINISHED:
                return "ConversionFinished";
            case REFLOW_STARTED:
                return "ReflowStarted";
            case REFLOW_FINISHED:
                return "ReflowFinished";
            case PART_REFLOW_STARTED:
                return "PartReflowStarted";
            case PART_REFLOW_FINISHED:
                return "PartReflowFinished";
            case PART_RENDERING_STARTED:
                return "PartRenderingStarted";
            case PART_RENDERING_FINISHED:
                return "PartRenderingFinished";
            default:
                return "Unknown PageLayoutEvent value.";
        }
    }

    /**
     * Accepts only the exact names produced by getName. Comparison is case-sensitive, and a null
     * name falls through to the exception.
     */
    public static int fromName(String pageLayoutEventName) {
        if ("NONE".equals(pageLayoutEventName))
            return PageLayoutEvent.NONE;
        if ("WATCH_DOG".equals(pageLayoutEventName))
            return PageLayoutEvent.WATCH_DOG;
        if ("BUILD_STARTED".equals(pageLayoutEventName))
            return PageLayoutEvent.BUILD_STARTED;
        if ("BUILD_FINISHED".equals(pageLayoutEventName))
            return PageLayoutEvent.BUILD_FINISHED;
        if ("CONVERSION_STARTED".equals(pageLayoutEventName))
            return PageLayoutEvent.CONVERSION_STARTED;
        if ("CONVERSION_FINISHED".equals(pageLayoutEventName))
            return PageLayoutEvent.CONVERSION_FINISHED;
        if ("REFLOW_STARTED".equals(pageLayoutEventName))
            return PageLayoutEvent.REFLOW_STARTED;
        if ("REFLOW_FINISHED".equals(pageLayoutEventName))
            return PageLayoutEvent.REFLOW_FINISHED;
        if ("PART_REFLOW_STARTED".equals(pageLayoutEventName))
            return PageLayoutEvent.PART_REFLOW_STARTED;
        if ("PART_REFLOW_FINISHED".equals(pageLayoutEventName))
            return PageLayoutEvent.PART_REFLOW_FINISHED;
        if ("PART_RENDERING_STARTED".equals(pageLayoutEventName))
            return PageLayoutEvent.PART_RENDERING_STARTED;
        if ("PART_RENDERING_FINISHED".equals(pageLayoutEventName))
            return PageLayoutEvent.PART_RENDERING_FINISHED;
        throw new IllegalArgumentException("Unknown PageLayoutEvent name.");
    }

    /**
     * Lists every event in numeric order, so index i holds value i. A new array is returned on
     * each call.
     */
    public static int[] getValues() {
        return new int[] {
                PageLayoutEvent.NONE,
                PageLayoutEvent.WATCH_DOG,
                PageLayoutEvent.BUILD_STARTED,
                PageLayoutEvent.BUILD_FINISHED,
                PageLayoutEvent.CONVERSION_STARTED,
                PageLayoutEvent.CONVERSION_FINISHED,
                PageLayoutEvent.REFLOW_STARTED,
                PageLayoutEvent.REFLOW_FINISHED,
                PageLayoutEvent.PART_REFLOW_STARTED,
                PageLayoutEvent.PART_REFLOW_FINISHED,
                PageLayoutEvent.PART_RENDERING_STARTED,
                PageLayoutEvent.PART_RENDERING_FINISHED
        };
    }
}
