/*
 * Holds one culture's settings (names, LCID, calendars, list separator, date-time format) and
 * resolves cultures by name or LCID from CultureInfoReader's XML data. Lookups by name go through
 * a concurrent cache. An empty name, or LCID 127 with no mapped name, yields a lazily built
 * invariant culture. When a full name is absent from the data, resolveCulture loads the language
 * part instead and relabels it with the requested name, LCID 4096 and a warning. The Locale is
 * derived from cultureName on first use.
 */
package tika.words.internal;

import gti.cn.tika.words.net.System.Globalization.CultureNotFoundException;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class CultureInfo2 {

    /**
     * A calendarId of 0 means unset, so the first optional calendar is taken and stored; the
     * invariant list {1} gives id 1. This needs optionalCalendars to be assigned and non-empty.
     */
    public final Calendar2 getCalendar() {
        if (calendarId == 0) {
            calendarId = optionalCalendars[0];
        }
        return CalendarFactory.forId(calendarId);
    }

    public final int[] getOptionalCalendars() {
        return optionalCalendars;
    }

    public final void setOptionalCalendars(int[] value) {
        optionalCalendars = value;
    }

    /**
     * For the names zh-CHS and zh-CHT, name is returned in place of cultureName. Otherwise
     * cultureName is returned, and that is the value CultureInfoReader.loadCulture searches for.
     */
    public final String getCultureName() {
        if (name != null) {
            switch (name) {
                case "zh-CHS":
                case "zh-CHT":
                    return name;
            }
        }
        return cultureName;
    }

    public final void setCalendarId(int value) {
        calendarId = value;
    }

    public final int getLcid() {
        return lcid;
    }

    final void setLcid(int value) {
        lcid = value;
    }

    public final String getName() {
        return name;
    }

    final void setName(String val) {
        name = val;
    }

    /**
     * A one-slot array is allocated only when none exists. An existing array keeps its length, and
     * only slot 0 is replaced.
     */
    final void setDateTimeFormat(DateTimeFormatInfo value) {
        if (dateTimeFormats == null || dateTimeFormats.length == 0) {
            dateTimeFormats = new DateTimeFormatInfo[1];
        }
        dateTimeFormats[0] = value;
    }

    /**
     * Slot 0 holds the format in use. An empty array yields a new default instance that is not
     * stored, so each such call returns a different object. The array must already be assigned.
     */
    final DateTimeFormatInfo getDateTimeFormat() {
        if (dateTimeFormats.length > 0) {
            return dateTimeFormats[0];
        }
        return new DateTimeFormatInfo();
    }

    final void setListSeparator(String value) {
        listSeparator = value;
    }

    final String getListSeparator() {
        return listSeparator;
    }

    final int getAnsiCodePage() {
        return ansiCodePage;
    }

    /**
     * Built on the first call from cultureName through LocaleNameParser, then kept.
     */
    final Locale getLocale() {
        if (locale == null) {
            setLocale(cultureName);
        }
        return locale;
    }

    private void setLocale(String requestedName) {
        var parser = new LocaleNameParser(requestedName);
        locale = new Locale(parser.languageName, parser.regionName);
    }

    /**
     * Splits a culture name at '-' and keeps the first two parts: "es-ES" gives es and ES, "de"
     * gives de and an empty region, and "zh-Hant-TW" gives zh and Hant. A null, empty or
     * "Invariant" name gives en and US.
     */
    static final class LocaleNameParser {
        private final String requestedName;
        private String languageName;
        private String regionName;

        public LocaleNameParser(String requestedName) {
            this.requestedName = requestedName;

            if (MessageFormatter.isNullOrEmpty(requestedName)
                    || "Invariant".equals(requestedName)) {
                languageName = "en";
                regionName = "US";
            } else {
                var parts = requestedName.split("-");
                if (parts.length > 1) {
                    languageName = parts[0];
                    regionName = parts[1];
                } else {
                    languageName = parts[0];
                    regionName = MessageFormatter.EMPTY;
                }
            }
        }

        /**
         * True only when both parts are non-empty; applyLocaleParts uses it to pick the warning
         * text.
         */
        public final boolean hasLanguageAndRegion() {
            return !((MessageFormatter.isNullOrEmpty(languageName))
                    || (MessageFormatter.isNullOrEmpty(regionName)));
        }
    }

    /// CultureInfo cache
    private static final Map<String, CultureInfo2> cultureCache = new ConcurrentHashMap<>();
    /// The default instance of InvariantCulture
    private static volatile CultureInfo2 invariantCulture;
    // Culture name, language name optionally followed by a region (es-ES).
    private String cultureName;
    // Name for this culture
    private String name;
    // Separator for separating items in a list.
    private String listSeparator;
    private volatile String[] allTimePatterns;
    private volatile String[] shortTimePatterns;
    private volatile String[] longTimePatterns;
    // Optional calendar list.
    private volatile int[] optionalCalendars;
    // The default ANSI code page associated with this culture
    private int ansiCodePage = -1;
    // lcid, as per MS-LCID, for this Culture
    private int lcid;
    /**
     * This class reads and writes only slot 0.
     */
    private DateTimeFormatInfo[] dateTimeFormats;
    // The default calendar
    private int calendarId;
    private volatile Locale locale;

    public CultureInfo2() {}

    /**
     * Stores each looked-up LCID's name, including the empty name for an LCID with no match, so
     * later lookups of that LCID skip the XML scan.
     */
    private static final Map<Integer, String> lcidNameCache = new ConcurrentHashMap<>();

    /**
     * A name that is null or empty resolves only for 127, the invariant LCID. Any other unnamed
     * LCID, or a name that getCultureByName cannot resolve, ends in CultureNotFoundException
     * whatever shouldThrow is, because that flag is only passed on to getCultureByName.
     */
    public static CultureInfo2 forLcid(int lcid, boolean shouldThrow) {
        String name = lcidToName(lcid);
        CultureInfo2 culture = null;

        if (MessageFormatter.isNullOrEmpty(name)) {
            if (lcid == 127) {
                return getInvariantCulture();
            }
        } else {
            // Map zh-Hans to zh-CHS and zh-Hant to zh-CHT
            if ("zh-Hans".equals(name)) {
                name = "zh-CHS";
            }

            if ("zh-Hant".equals(name)) {
                name = "zh-CHT";
            }

            culture = getCultureByName(name, shouldThrow);
        }

        if (culture == null) {
            throw new CultureNotFoundException(lcid);
        }

        return culture;
    }

    /**
     * Built lazily without a lock: two threads on first use can each build an instance, and the
     * volatile field keeps whichever was written last.
     */
    private static CultureInfo2 getInvariantCulture() {
        if (invariantCulture != null) {
            return invariantCulture;
        }

        var ci = new CultureInfo2();

        ci.cultureName = "";
        ci.name = "";

        var numberGroupSizes = new String[] {
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"
        };
        ci.listSeparator = ",";

        ci.longTimePatterns = new String[] {
            "HH:mm:ss"
        };

        ci.shortTimePatterns = new String[] {
            "HH:mm", "hh:mm tt", "H:mm", "h:mm tt"
        };

        ci.allTimePatterns = new String[] {
            "HH:mm:ss"
        };

        ci.optionalCalendars   = new int[] {
            1
        };

        // Only slot 0 is filled, and getDateTimeFormat reads only that slot.
        ci.dateTimeFormats = new DateTimeFormatInfo[23];

        ci.dateTimeFormats[0] = DateTimeFormatInfo.getInvariantInfo();

        // 127 is the LCID that forLcid maps to this culture.
        ci.lcid = 127;

        ci.ansiCodePage = 1252;

        invariantCulture = ci;
        return ci;
    }

    private static String lcidToName(int lcid) {
        if (!lcidNameCache.containsKey(lcid)) {
            lcidNameCache.put(lcid, CultureInfoReader.getNameForLcid(lcid));
        }

        return lcidNameCache.get(lcid);
    }

    /**
     * Cache keys are the exact name given, while the XML match is case-insensitive, so "en-US" and
     * "EN-US" get separate entries. A null result is not cached, so an unknown name rescans the
     * XML on every call.
     */
    public static CultureInfo2 getCultureByName(String cultureName, boolean throwOnError) {
        if (MessageFormatter.isNullOrEmpty(cultureName)) {
            return getInvariantCulture();
        }

        CultureInfo2 ci = cultureCache.get(cultureName);
        if (ci != null) {
            return ci;
        }

        ci = resolveCulture(cultureName, throwOnError);

        if (ci == null) {
            return null;
        }

        // cache it for later
        cultureCache.put(cultureName, ci);
        return ci;
    }

    /**
     * Tries the full name first, then the language part. For "es-XX" absent from the data, "es" is
     * loaded and relabelled as "es-XX". A name with an empty language part, such as "-US", yields
     * the invariant culture. A null result means neither lookup matched.
     */
    private static CultureInfo2 resolveCulture(String cultureName, boolean throwOnError) {
        var ci = new CultureInfo2();
        ci.cultureName = cultureName;

        if (CultureInfoReader.loadCulture(ci)) {
            return ci;
        }

        LocaleNameParser parts = new LocaleNameParser(cultureName);
        if (MessageFormatter.isNullOrEmpty(parts.languageName)) {
            // Invariant 0x7f ''
            return getInvariantCulture();
        }

        ci.cultureName = parts.languageName;
        if (CultureInfoReader.loadCulture(ci)) {
            return applyLocaleParts(ci, parts);
        }

        return null;
    }

    /**
     * Keeps the calendars, list separator and date-time format loaded for the language. Both names
     * are overwritten with the requested name, and the LCID is set to the fixed value 4096.
     */
    private static CultureInfo2 applyLocaleParts(CultureInfo2 culture, LocaleNameParser parts) {
        culture.cultureName = parts.requestedName;
        culture.name = parts.requestedName;
        culture.lcid = 4096;

        if (parts.hasLanguageAndRegion()) {
            MessageFormatter.warn("Unknown Locale ({0})", parts.requestedName);
        } else {
            MessageFormatter.warn("Unknown Language ({0})", parts.requestedName);
        }

        return culture;
    }
}
