/*
 * Holds one data-space map entry read from a stream: its name and its referenced component names.
 */
package tika.words;

import java.util.ArrayList;

final class DataSpaceEntry {
    String dataSpaceName;
    ArrayList<String> referenceNames = new ArrayList<>();
}
