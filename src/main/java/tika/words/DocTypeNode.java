/*
 * Token for a document type declaration. It holds a name, a public identifier, a system identifier
 * and a flag that the constructor receives as droppedTag and that isInternalSubset returns. All
 * four values are private, set only in the constructor and read back through getters.
 */
package tika.words;

final class DocTypeNode extends Token4 {
  DocTypeNode(String name, String publicId, String systemId, boolean droppedTag) {
    super(2);
    this.name = name;
    this.publicId = publicId;
    this.systemId = systemId;
    this.internalSubset = droppedTag;
  }



  final String getName() {
    return this.name;
  }



  final String getPublicId() {
    return this.publicId;
  }



  final String getSystemId() {
    return this.systemId;
  }



  final boolean isInternalSubset() {
    return this.internalSubset;
  }

  private String name;
  private String publicId;
  private String systemId;
  private boolean internalSubset;
}
