/*
 * Reads a main document's attached-toolbars part (root tcg) into the Document. Keymaps are added
 * to the document's macro references. acdManifest entries fill an ordered list of names, acd
 * elements fill a map keyed by name, and toolbarData copies a related part's bytes as the VBA
 * project bytes. Only after the whole tcg element is read does it build macro modules in manifest
 * order and give each acd-bound keymap the manifest position of its name. All of this state lives
 * in the fields of one instance per call.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.PartHandle;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class ToolbarSettingsReader {
    /**
     * A fresh instance per call means the name lists and maps start empty each time.
     */
    static void read(MainDocumentParser reader) throws Exception {
        (new ToolbarSettingsReader()).readSettings(reader);
    }

    private void readSettings(MainDocumentParser reader) throws Exception {
        PartHandle inputSource;
        // Without an attached-toolbars relationship, nothing in the document is touched.
        if ((inputSource = reader.resolveFile(reader.getBaseFile(), reader.getResourceCache().getAttachedToolbarsRelationship())) == null)
            return;
        // owner and reader are set only after the part is found; every later method depends on
        // both.
        owner = reader;
        this.reader = new PartElement(inputSource, owner.getImportSettings());
        while (this.reader.moveToNextChild("tcg")) {
            switch (ELEMENT_NAMES.indexOf(this.reader.getLocalName())) {
                // "keymapsBad" (1) and "keymaps" (0) are both read by readKeymaps.
                case 1:
                    readKeymaps();
                    break;
                case 2:
                    readToolbars();
                    break;
                case 3:
                    readAcds();
                    break;
                case 0:
                    readKeymaps();
                    break;
                default:
                    this.reader.skipElement();
                    break;
            }
        }
        // These run after the whole tcg element is read, because keymaps can refer to acd names
        // before the manifest that defines their order has been read.
        applyAcdOrder();
        assignAcdIndexes();
    }

    private void readKeymaps() {
        // The macro references list is created lazily and then shared by all keymaps read.
        if (owner.getDocument().getMacroReferences() == null)
            owner.getDocument().setMacroReferences(new ArrayList<>());
        // The current element's name is used as the parent for the loop, so the same code reads
        // children of either "keymaps" or "keymapsBad".
        String str = reader.getLocalName();
        while (reader.moveToNextChild(str)) {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
                case 4:
                    readKeymap();
                    break;
                default:
                    reader.skipElement();
                    break;
            }
        }
    }

    private void readKeymap() {
        // The spec is added to the document before its attributes are read, so it stays in the
        // list whatever follows. Kind 1 comes from a true mask attribute, and children set kinds 2
        // to 6 (acd, fci, macro, wch, wll). A later child overwrites the kind set by an earlier
        // one.
        KeymapSpec keymapSpec = new KeymapSpec();
        owner.getDocument().getMacroReferences().add(keymapSpec);
        while (reader.moveToNextAttribute()) {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
                case 5:
                    // chm and kcm attribute values are read as hexadecimal through
                    // SdtLockMode.parseHexInt.
                    keymapSpec.flags = SdtLockMode.parseHexInt(reader.getValue());
                    break;
                case 6:
                    keymapSpec.reserved = SdtLockMode.parseHexInt(reader.getValue());
                    break;
                case 7:
                    keymapSpec.code = SdtLockMode.parseHexInt(reader.getValue());
                    break;
                case 8:
                    keymapSpec.level = SdtLockMode.parseHexInt(reader.getValue());
                    break;
                case 9:
                    if (reader.getValueAsBoolean())
                        keymapSpec.kind = 1;
                    break;
            }
        }
        while (reader.moveToNextChild("keymap")) {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
                case 10:
                    keymapSpec.kind = 2;
                    // Keyed by acdName, with "" when it is absent. A second keymap naming the same
                    // acd replaces the first in the map, so only the last one gets an index later.
                    keymapBindings.put(reader.getAttribute("acdName", ""), keymapSpec);
                    break;
                case 11:
                    readFciBinding(keymapSpec);
                    break;
                case 12:
                    keymapSpec.kind = 4;
                    keymapSpec.name = reader.getAttribute("macroName", "");
                    break;
                case 13:
                    keymapSpec.kind = 5;
                    keymapSpec.value = SdtLockMode.parseHexInt(reader.getAttribute("val", null));
                    break;
                case 14:
                    keymapSpec.kind = 6;
                    keymapSpec.name = reader.getAttribute("macroName", "");
                    break;
                default:
                    reader.skipElement();
                    break;
            }
        }
    }

    /**
     * Both fciName (16, decimal via IntParser) and fciIndex (15, hexadecimal) set kind 3 and
     * subIndex, and whichever attribute comes later wins. swArg (17) sets mainIndex.
     */
    private void readFciBinding(KeymapSpec keymapSpec) {
        while (reader.moveToNextAttribute()) {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
                case 16:
                    keymapSpec.kind = 3;
                    keymapSpec.subIndex = IntParser.parseInt(reader.getValue());
                    break;
                case 15:
                    keymapSpec.kind = 3;
                    keymapSpec.subIndex = SdtLockMode.parseHexInt(reader.getValue());
                    break;
                case 17:
                    keymapSpec.mainIndex = SdtLockMode.parseHexInt(reader.getValue());
                    break;
            }
        }
    }

    private void readToolbars() {
        while (reader.moveToNextChild("toolbars")) {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
                case 18:
                    readToolbarManifest();
                    break;
                case 19:
                    readToolbarData();
                    break;
                default:
                    reader.skipElement();
                    break;
            }
        }
    }

    private void readToolbarManifest() {
        // Only acdEntry children are read; their acdName attributes go into acdNames in document
        // order, which defines every acd index.
        while (reader.moveToNextChild("acdManifest")) {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
                case 20:
                    readManifestEntries();
                    break;
                default:
                    reader.skipElement();
                    break;
            }
        }
    }

    private void readManifestEntries() {
        while (reader.moveToNextAttribute()) {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
                case 21:
                    NodeUtils.addItem(acdNames, reader.getValue());
                    break;
            }
        }
    }

    private void readToolbarData() {
        // The id attribute names a relationship of the current part; its target file's bytes
        // become the document's VBA project bytes.
        String str = reader.getAttribute("id", null);
        String name = reader.getOwnerPart().getRelationshipTarget(str);
        com.drarorel.tika.asp.words.internal.PartHandle partHandle = owner.findFile(name);
        owner.getDocument().setVbaProjectBytes(NodeUtils.toBytes(partHandle.getStream()));
    }

    /**
     * Only acd children are read; each becomes an entry keyed by its acdName.
     */
    private void readAcds() {
        while (reader.moveToNextChild("acds")) {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
                case 10:
                    readAcd();
                    break;
                default:
                    reader.skipElement();
                    break;
            }
        }
    }

    private void readAcd() {
        // argValue is base64-decoded into data. fciBasedOn (decimal) and fciIndexBasedOn
        // (hexadecimal) both set kind, so the later one wins. An acd without a non-empty name is
        // dropped, and a repeated name replaces the earlier entry.
        String str = null;
        AutoNumHelper fieldHelper = new AutoNumHelper();
        while (reader.moveToNextAttribute()) {
            switch (ELEMENT_NAMES.indexOf(reader.getLocalName())) {
                case 21:
                    str = reader.getValue();
                    break;
                case 22:
                    fieldHelper.data = NodeUtils.decodeBase64(reader.getValue());
                    break;
                case 23:
                    fieldHelper.kind = IntParser.parseInt(reader.getValue());
                    break;
                case 24:
                    fieldHelper.kind = SdtLockMode.parseHexInt(reader.getValue());
                    break;
            }
        }
        if (StringUtil2.isNotEmpty(str))
            acdEntries.put(str, fieldHelper);
    }

    private void applyAcdOrder() {
        // Nothing is built unless both the manifest and the acd entries are non-empty.
        if (acdNames.size() == 0 || acdEntries.size() == 0)
            return;
        Document document;
        (document = owner.getDocument()).setMacroModules(new ArrayList<>());
        // Modules follow manifest order, and a name with no matching acd gets a default helper, so
        // list positions match the indexes given to keymaps. With manifest [A, B] and an entry
        // only for B, the modules are [new helper, B's helper].
        for (String str : acdNames) {
            AutoNumHelper fieldHelper;
            if ((fieldHelper = NodeUtils.lookup(acdEntries, str)) == null) {
                fieldHelper = new AutoNumHelper();
            }
            document.getMacroModules().add(fieldHelper);
        }
    }

    /**
     * Each acd-bound keymap gets its name's position in the manifest. With manifest [A, B], a
     * keymap naming B gets 1, and a name not listed gets -1.
     */
    private void assignAcdIndexes() {
        for (Map.Entry entry : keymapBindings.entrySet()) {
            String str = (String) entry.getKey();
            KeymapSpec keymapSpec;
            (keymapSpec = (KeymapSpec) entry.getValue()).index = indexOfAcd(str);
        }
    }

    /**
     * A linear search that returns the first match, compared with MessageFormatter.areEqual.
     */
    private int indexOfAcd(String name) {
        for (int i = 0; i < acdNames.size(); i++) {
            if (MessageFormatter.areEqual(acdNames.get(i), name))
                return i;
        }
        return -1;
    }

    /**
     * Case numbers are positions here. "acd" (10) is used both as a keymap child and under acds,
     * and "acdName" (21) both in the manifest and on acd elements.
     */
    private static final KeywordTable ELEMENT_NAMES = new KeywordTable(
            new String[] { "keymaps", "keymapsBad", "toolbars", "acds", "keymap",
                    "chmPrimary", "chmSecondary", "kcmPrimary", "kcmSecondary", "mask", "acd",
                    "fci", "macro", "wch", "wll", "fciIndex", "fciName", "swArg", "acdManifest",
                    "toolbarData", "acdEntry", "acdName", "argValue", "fciBasedOn",
                    "fciIndexBasedOn" });

    private PartElement reader;

    private MainDocumentParser owner;

    /**
     * Names in manifest order; each position is the index used by keymaps and the macro module
     * list.
     */
    private ArrayList<String> acdNames = new ArrayList<>();

    private HashMap<String, AutoNumHelper> acdEntries = new HashMap<>();

    private HashMap<String, KeymapSpec> keymapBindings = new HashMap<>();
}
