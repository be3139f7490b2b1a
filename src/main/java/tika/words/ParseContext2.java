/*
 * Bundles the settings and builder fixed at construction with a mutable target position and a
 * flag.
 */
package tika.words;

final class ParseContext2
{
    private IndexSettings source;
    private DocumentBuilder builder;
    private FieldPosition target;
    /**
     * The flag stays false and the target null until one of the setters below runs.
     */
    private boolean flag;
    
    /**
     * Both flag setters also clear the target, so hasTarget is false after any toggle until
     * setTarget runs again.
     */
    final void disableFlag() {
        this.target = null;
        this.flag = false;
    }
    
    final void enableFlag() {
        this.target = null;
        this.flag = true;
    }
    
    ParseContext2(final IndexSettings source, final DocumentBuilder builder) {
        this.source = source;
        this.builder = builder;
    }
    
    final IndexSettings getSource() {
        return this.source;
    }
    
    final DocumentBuilder getBuilder() {
        return this.builder;
    }
    
    final FieldPosition getTarget() {
        return this.target;
    }
    
    final void setTarget(final FieldPosition value) {
        this.target = value;
    }
    
    final boolean hasTarget() {
        return this.target != null;
    }
    
    final boolean getFlag() {
        return this.flag;
    }
}
