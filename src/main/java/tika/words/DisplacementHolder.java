package tika.words;

/**
 * Holds the displaced-by-custom-XML value of a node.
 */
interface DisplacementHolder {
    /**
     * Integer getter and setter pair for the displaced-by-custom-XML value.
     */
    int getDisplacedByCustomXml();
    void setDisplacedByCustomXml(int value);
}
