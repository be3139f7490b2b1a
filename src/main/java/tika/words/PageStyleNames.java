/*
 * Holds the names of the header style and footer style for a page, in addition to the base style
 * data.
 */
package tika.words;

final class PageStyleNames extends BaseStyle {

    String getHeaderStyleName() {
        return headerStyleName;
    }

    void setHeaderStyleName(String value) {
        headerStyleName = value;
    }

    String getFooterStyleName() {
        return footerStyleName;
    }

    void setFooterStyleName(String value) {
        footerStyleName = value;
    }

    private String headerStyleName;
    private String footerStyleName;
}
