/*
 * Holds a master page read from a document: the page layout it names, the name of the master page
 * that follows it, and the Section built for it.
 */
package tika.words;

final class MasterPage extends BaseStyle {
    
    String getPageLayoutName() {
        return pageLayoutName;
    }

    void setPageLayoutName(String value) {
        pageLayoutName = value;
    }

    String getNextStyleName() {
        return nextStyleName;
    }

    void setNextStyleName(String value) {
        nextStyleName = value;
    }

    Section getSection() {
        return section;
    }

    void setSection(Section value) {
        section = value;
    }

    private String pageLayoutName;
    private String nextStyleName;
    private Section section;
}
