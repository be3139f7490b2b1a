package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

/** 
 <summary>
      Contains variables required for the loading process.
     </summary>
*/
final class LoadContext {
    /**
     * Instances are made only through create.
     */
    private LoadContext() {
    }

    /** 
     <summary>
         Creates a LoadContext object with a specified set of values.
         </summary>
     <param name="stream">A reference to the main document stream.</param>
     <param name="stringTable">A table of strings.</param>
     <param name="flags">Bit flags that indicate features to recognize and load.</param>
     <param name="mongolianFonts">A collection of font information.</param>
    */
    static LoadContext create(BinaryReader stream, FontInfoCollection mongolianFonts, StringTable stringTable, int flags, IWarningCallback warningCallback) {
        // create does not set loadOptions; it stays null until assigned, so usesLoadOptions
        // returns false until then. The fonts argument comes before stringTable and is stored in
        // fontInfos.
        LoadContext context = new LoadContext();
        context.stream = stream;
        context.stringTable = stringTable;
        context.flags = flags;
        context.fontInfos = mongolianFonts;
        context.warningCallback = warningCallback;

        return context;
    }

    /** 
     <summary>
         A reference to the main document stream.
         </summary>
    */
    BinaryReader stream;

    /** 
     <summary>
         A table of strings.
         </summary>
    */
    StringTable stringTable;

    /** 
     <summary>
         Bit flags that indicate features to recognize and load.
         </summary>
    */
    int flags;

    /** 
     <summary>
         Font information.
         </summary>
    */
    FontInfoCollection fontInfos;

    /** 
     <summary>
         A warning callback object.
         </summary>
    */
    IWarningCallback warningCallback;

    /** 
     <summary>
         Load options that are used while loading a document or its subtree.
         </summary>
    */
    LoadOptions loadOptions;

    /** 
     <summary>
         Returns true if loadOptions are not null and have DocumentMode set.
         </summary>
    */
    final boolean usesLoadOptions() {
        // A null loadOptions counts as not used.
        if ((this.loadOptions != null) && this.loadOptions.hasDocumentMode()) {
            return true;
        }

        return false;
    }
}
