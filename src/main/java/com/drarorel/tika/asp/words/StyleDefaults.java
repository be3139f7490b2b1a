/*
 * Keeps five flag and limit fields, a style count and a table of latent style entries, and can
 * rebuild that table from one of two fixed presets. resetDefaults and resetAlternate each clear
 * the table, add their own preset entries and then append the shared run from initStyles; only
 * resetDefaults also resets scalar fields. copy gives a clone whose table is a separate copy.
 * matches checks one entry's flags and priority against the fields.
 */
package com.drarorel.tika.asp.words;

final class StyleDefaults implements Cloneable
{
        final StyleDefaults copy()
        {
                // memberwiseClone copies the primitive fields but would leave both objects
                // pointing at one entry table, so the next line gives the copy its own; otherwise
                // resetting the copy would also clear the original's entries.
                StyleDefaults dest = (StyleDefaults)memberwiseClone();
                dest.styles = styles.copy();
                return dest;
        }

        public final boolean matches(LatentStyleEntry entry)
        {
                // Each entry value is paired with a field of this object: hidden with headerRow,
                // semiHidden with totalRow, quickFormat with firstColumn, priority with styleLimit
                // and locked with bandedRows. All five must be equal; styleCount and the entry
                // table are not consulted.
                return entry.isHidden() == headerRow &&
                        entry.isSemiHidden() == totalRow &&
                        entry.isQuickFormat() == firstColumn &&
                        entry.getPriority() == styleLimit &&
                        entry.isLocked() == bandedRows;
        }

        final boolean isHeaderRow()
        {
                return headerRow;
        }

        final void setHeaderRow(boolean value)
        {
                headerRow = value;
        }

        final boolean isTotalRow()
        {
                return totalRow;
        }

        final void setTotalRow(boolean value)
        {
                totalRow = value;
        }

        final boolean isFirstColumn()
        {
                return firstColumn;
        }

        final void setFirstColumn(boolean value)
        {
                firstColumn = value;
        }

        final int getStyleLimit()
        {
                return styleLimit;
        }

        final void setStyleLimit(int value)
        {
                styleLimit = value;
        }

        final boolean isBandedRows()
        {
                return bandedRows;
        }

        final void setBandedRows(boolean value)
        {
                bandedRows = value;
        }

        final int getStyleCount()
        {
                return styleCount;
        }

        final void setStyleCount(int value)
        {
                styleCount = value;
        }

        /**
         * Returns the live table rather than a copy, so changes a caller makes alter this object
         * and are discarded by the next reset.
         */
        final LatentStyleEntries getStyles()
        {
                return styles;
        }

        final void resetDefaults()
        {
                // Only these three scalars are reset, to 0, false and false; headerRow, totalRow
                // and styleCount keep whatever values they had.
                styleLimit = 0;
                firstColumn = false;
                bandedRows = false;

                // Clearing first makes the table hold exactly this preset: the 15 entries below
                // plus the 111 from initStyles, 126 in all.
                styles.clear();
                // Argument order is identifier, priority, quickFormat, locked, semiHidden. This
                // differs from the LatentStyleEntry constructor order, so swapping boolean arguments
                // silently changes entries.
                addStyle(0, 0, false, false, true);
                // Every entry in this preset has priority 0. Identifiers 0 and 1 set only
                // semiHidden, while 2 through 9 and 34 set quickFormat, locked and semiHidden.
                addStyle(1, 0, false, false, true);
                addStyle(2, 0, true, true, true);
                addStyle(3, 0, true, true, true);
                addStyle(4, 0, true, true, true);
                addStyle(5, 0, true, true, true);
                addStyle(6, 0, true, true, true);
                addStyle(7, 0, true, true, true);
                addStyle(8, 0, true, true, true);
                addStyle(9, 0, true, true, true);
                addStyle(34, 0, true, true, true);
                addStyle(62, 0, false, false, true);
                addStyle(74, 0, false, false, true);
                addStyle(87, 0, false, false, true);
                addStyle(88, 0, false, false, true);

                // The shared run is added after the preset entries, into a table that was cleared
                // above.
                initStyles();
        }

        final void resetAlternate()
        {
                // Unlike resetDefaults, this leaves every scalar field unchanged and gives most
                // entries a nonzero priority; identifier 1, for example, gets priority 9 here and
                // 0 in resetDefaults. It adds 26 entries, then 111 from initStyles, 137 in all.
                styles.clear();
                addStyle(0, 0, false, false, true);
                addStyle(1, 9, false, false, true);
                addStyle(2, 9, true, true, true);
                addStyle(3, 9, true, true, true);
                addStyle(4, 9, true, true, true);
                addStyle(5, 9, true, true, true);
                addStyle(6, 9, true, true, true);
                addStyle(7, 9, true, true, true);
                addStyle(8, 9, true, true, true);
                addStyle(9, 9, true, true, true);
                // Identifiers 19 through 27 appear only in this preset, each with priority 39,
                // quickFormat and locked set, and semiHidden clear.
                addStyle(19, 39, true, true, false);
                addStyle(20, 39, true, true, false);
                addStyle(21, 39, true, true, false);
                addStyle(22, 39, true, true, false);
                addStyle(23, 39, true, true, false);
                addStyle(24, 39, true, true, false);
                addStyle(25, 39, true, true, false);
                addStyle(26, 39, true, true, false);
                addStyle(27, 39, true, true, false);
                addStyle(34, 35, true, true, true);
                addStyle(62, 10, false, false, true);
                addStyle(65, 1, true, true, false);
                addStyle(74, 11, false, false, true);
                addStyle(87, 22, false, false, true);
                addStyle(88, 20, false, false, true);
                addStyle(154, 59, false, false, false);

                initStyles();
        }

        /**
         * Called only after a clear, from both reset methods, and adds one entry for each
         * identifier from 156 through 266, 111 in all.
         */
        private void initStyles()
        {
                // Identifiers 156 and 178 are the only entries in this run with priority 99, and
                // the only ones with quickFormat set and locked clear.
                addStyle(156, 99, true, false, false);
                addStyle(157, 1, false, false, true);
                // From 158 on, priorities repeat in runs of 60 through 73 with all three flags
                // clear. For example, 158 gets 60 and 171 gets 73.
                addStyle(158, 60, false, false, false);
                addStyle(159, 61, false, false, false);
                addStyle(160, 62, false, false, false);
                addStyle(161, 63, false, false, false);
                addStyle(162, 64, false, false, false);
                addStyle(163, 65, false, false, false);
                addStyle(164, 66, false, false, false);
                addStyle(165, 67, false, false, false);
                addStyle(166, 68, false, false, false);
                addStyle(167, 69, false, false, false);
                addStyle(168, 70, false, false, false);
                addStyle(169, 71, false, false, false);
                addStyle(170, 72, false, false, false);
                addStyle(171, 73, false, false, false);
                // The run that starts at 172 is split by the special entries 178 to 181. It covers
                // 60 to 65 here and resumes at 66 with identifier 182. Runs of fourteen then go on
                // without a break from 190 up to 259.
                addStyle(172, 60, false, false, false);
                addStyle(173, 61, false, false, false);
                addStyle(174, 62, false, false, false);
                addStyle(175, 63, false, false, false);
                addStyle(176, 64, false, false, false);
                addStyle(177, 65, false, false, false);
                addStyle(178, 99, true, false, false);
                addStyle(179, 34, false, false, true);
                addStyle(180, 29, false, false, true);
                addStyle(181, 30, false, false, true);
                addStyle(182, 66, false, false, false);
                addStyle(183, 67, false, false, false);
                addStyle(184, 68, false, false, false);
                addStyle(185, 69, false, false, false);
                addStyle(186, 70, false, false, false);
                addStyle(187, 71, false, false, false);
                addStyle(188, 72, false, false, false);
                addStyle(189, 73, false, false, false);
                addStyle(190, 60, false, false, false);
                addStyle(191, 61, false, false, false);
                addStyle(192, 62, false, false, false);
                addStyle(193, 63, false, false, false);
                addStyle(194, 64, false, false, false);
                addStyle(195, 65, false, false, false);
                addStyle(196, 66, false, false, false);
                addStyle(197, 67, false, false, false);
                addStyle(198, 68, false, false, false);
                addStyle(199, 69, false, false, false);
                addStyle(200, 70, false, false, false);
                addStyle(201, 71, false, false, false);
                addStyle(202, 72, false, false, false);
                addStyle(203, 73, false, false, false);
                addStyle(204, 60, false, false, false);
                addStyle(205, 61, false, false, false);
                addStyle(206, 62, false, false, false);
                addStyle(207, 63, false, false, false);
                addStyle(208, 64, false, false, false);
                addStyle(209, 65, false, false, false);
                addStyle(210, 66, false, false, false);
                addStyle(211, 67, false, false, false);
                addStyle(212, 68, false, false, false);
                addStyle(213, 69, false, false, false);
                addStyle(214, 70, false, false, false);
                addStyle(215, 71, false, false, false);
                addStyle(216, 72, false, false, false);
                addStyle(217, 73, false, false, false);
                addStyle(218, 60, false, false, false);
                addStyle(219, 61, false, false, false);
                addStyle(220, 62, false, false, false);
                addStyle(221, 63, false, false, false);
                addStyle(222, 64, false, false, false);
                addStyle(223, 65, false, false, false);
                addStyle(224, 66, false, false, false);
                addStyle(225, 67, false, false, false);
                addStyle(226, 68, false, false, false);
                addStyle(227, 69, false, false, false);
                addStyle(228, 70, false, false, false);
                addStyle(229, 71, false, false, false);
                addStyle(230, 72, false, false, false);
                addStyle(231, 73, false, false, false);
                addStyle(232, 60, false, false, false);
                addStyle(233, 61, false, false, false);
                addStyle(234, 62, false, false, false);
                addStyle(235, 63, false, false, false);
                addStyle(236, 64, false, false, false);
                addStyle(237, 65, false, false, false);
                addStyle(238, 66, false, false, false);
                addStyle(239, 67, false, false, false);
                addStyle(240, 68, false, false, false);
                addStyle(241, 69, false, false, false);
                addStyle(242, 70, false, false, false);
                addStyle(243, 71, false, false, false);
                addStyle(244, 72, false, false, false);
                addStyle(245, 73, false, false, false);
                addStyle(246, 60, false, false, false);
                addStyle(247, 61, false, false, false);
                addStyle(248, 62, false, false, false);
                addStyle(249, 63, false, false, false);
                addStyle(250, 64, false, false, false);
                addStyle(251, 65, false, false, false);
                addStyle(252, 66, false, false, false);
                addStyle(253, 67, false, false, false);
                addStyle(254, 68, false, false, false);
                addStyle(255, 69, false, false, false);
                addStyle(256, 70, false, false, false);
                addStyle(257, 71, false, false, false);
                addStyle(258, 72, false, false, false);
                addStyle(259, 73, false, false, false);
                // The last seven identifiers have irregular priorities from 19 to 39. All of them
                // set semiHidden except 265, and only 265 and 266 set quickFormat and locked.
                addStyle(260, 19, false, false, true);
                addStyle(261, 21, false, false, true);
                addStyle(262, 31, false, false, true);
                addStyle(263, 32, false, false, true);
                addStyle(264, 33, false, false, true);
                addStyle(265, 37, true, true, false);
                addStyle(266, 39, true, true, true);
        }

        private void addStyle(int identifier, int priority, boolean quickFormat, boolean locked, boolean semiHidden)
        {
                // The second constructor argument is the constant false for every entry added
                // here.
                styles.put(new LatentStyleEntry(identifier, false, semiHidden, quickFormat, priority, locked));
        }

        private boolean headerRow;
        private boolean totalRow;
        /**
         * A fresh object starts with firstColumn and bandedRows true and styleLimit 99, whereas
         * resetDefaults sets them to false, false and 0.
         */
        private boolean firstColumn = true;
        private int styleLimit = 99;
        private boolean bandedRows = true;
        /**
         * No reset method or matches reads or changes styleCount; only its setter does. Its start
         * value is one more than 266, the highest identifier initStyles adds.
         */
        private int styleCount = 267;
        /**
         * No entries are added until one of the reset methods runs.
         */
        private LatentStyleEntries styles = new LatentStyleEntries();

        private Object memberwiseClone() {
                try
                {
                        // The class implements Cloneable, so Object.clone does not throw here; the
                        // checked exception is only rethrown unchecked to satisfy the compiler.
                        return clone();
                }
                catch (CloneNotSupportedException ex)
                {
                        throw new IllegalStateException(ex);
                }
        }
}
