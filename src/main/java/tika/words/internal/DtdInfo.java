/*
 * Exposes the parts of a DOCTYPE declaration and its processed DTD object.
 */
package tika.words.internal;

public interface DtdInfo {
    public Object getProcessedDTD();

    public String getRootName();

    public String getPublicId();

    public String getSystemId();

    public String getInternalSubset();
}
