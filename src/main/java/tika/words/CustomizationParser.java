/*
 * Reads the customizations part related to the main document: keymaps, toolbar data and ACD
 * entries. readCustomizations walks the tcg children. The manifest fills acdNames, acd elements
 * fill acdsByName, and keymaps that contain an acd child are registered in keymapsByName. After
 * the whole part is read, linkAcds builds the document's macro records in manifest order.
 * assignKeymapIndices then gives each registered keymap its manifest position. Both steps need all
 * three collections complete, so they run only after the loop.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.PackagePart;
import tika.words.internal.StringMatcher;
import tika.words.internal.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class CustomizationParser
{
    /**
     * A new instance is used for each call, so the name list and maps start empty for every
     * document.
     */
    static void parse(MainDocumentReader docReader) throws Exception
    {
        new CustomizationParser().readCustomizations(docReader);
    }

    private void readCustomizations(MainDocumentReader docReader) throws Exception
    {
        // Locate the part with customizations.
        PackagePart customizationPart = docReader.getRelatedPart(docReader.getMainPart(),
                docReader.getRelationshipIds().getCustomizationsId());
        // Without a customizations relationship the document is left unchanged.
        if (customizationPart == null)
            return;

        // The context and reader fields are set here and used by every other method, so those
        // methods are valid only after this point.
        this.context = docReader;
        this.reader = new PartElement(customizationPart, this.context.getReaderSettings());

        while (reader.readNextChild("tcg"))
        {
            switch (tags.indexOf(reader.getLocalName()))
            {
                // Both element names are read identically; readKeymaps uses the current local name
                // as its end tag, so either one closes correctly.
                case 0: // keymaps
                case 1: // keymapsBad
                    readKeymaps();
                    continue;

                case 2: // toolbars
                    readToolbars();
                    continue;

                case 3: // acds
                    readAcds();
                    continue;
            }

            reader.skipElement();
        }

        linkAcds();
        assignKeymapIndices();
    }

    private void readKeymaps()
    {
        // The list is created only when absent, so keymaps are appended to any existing list.
        if (context.getDocument().getMacroAttachments() == null)
            context.getDocument().setMacroAttachments(new ArrayList<KeyMapInfo>());

        String endTag = reader.getLocalName();
        while (reader.readNextChild(endTag))
        {
            switch (tags.indexOf(reader.getLocalName()))
            {
                case 4: // keymap
                    readKeymap();
                    continue;
            }

            reader.skipElement();
        }
    }

    private void readKeymap()
    {
        KeyMapInfo keyMap = new KeyMapInfo();
        // The keymap is added before its content is read, so even one with no recognised
        // attributes or children appears in the list.
        context.getDocument().getMacroAttachments().add(keyMap);

        // Read attributes.
        while (reader.moveToNextAttribute())
        {
            switch (tags.indexOf(reader.getLocalName()))
            {
                case 5: // chmPrimary
                    // Each of the four numeric attributes is converted by
                    // SdtLockMode.parseHexValue.
                    keyMap.auxFlags = SdtLockMode.parseHexValue(reader.getValue());
                    continue;

                case 6: // chmSecondary
                    keyMap.auxCount = SdtLockMode.parseHexValue(reader.getValue());
                    continue;

                case 7: // kcmPrimary
                    keyMap.keyCode = SdtLockMode.parseHexValue(reader
                            .getValue());
                    continue;

                case 8: // kcmSecondary
                    keyMap.modifier = SdtLockMode.parseHexValue(reader
                            .getValue());
                    continue;

                case 9: // mask
                    // A true mask sets keyType 1; the child elements below can then overwrite it,
                    // so the last recognised child decides the type.
                    if (reader.getBooleanValue())
                        keyMap.keyType = 1;
                    continue;
            }
        }

        // Read children.
        while (reader.readNextChild("keymap"))
        {
            switch (tags.indexOf(reader.getLocalName()))
            {
                case 10: // acd
                    keyMap.keyType = 2;
                    // The keymap is registered under its acdName, or "" when that is absent. A
                    // later keymap with the same name replaces it in the map, so only the last one
                    // gets a sourceIndex.
                    keymapsByName.put(reader.getAttribute("acdName", ""), keyMap);
                    continue;

                case 11: // fci
                    readKeyBinding(keyMap);
                    continue;

                case 12: // macro
                    keyMap.keyType = 4;
                    keyMap.text = reader.getAttribute("macroName", "");
                    continue;

                case 13: // wch
                    keyMap.keyType = 5;
                    // Reads the val attribute, passing null when it is absent.
                    keyMap.value = SdtLockMode.parseHexValue(reader.getAttribute("val", null));
                    continue;

                case 14: // wll
                    keyMap.keyType = 6;
                    keyMap.text = reader.getAttribute("macroName", "");
                    continue;
            }

            reader.skipElement();
        }
    }

    private void readKeyBinding(KeyMapInfo keyMap)
    {
        // Read attributes.
        while (reader.moveToNextAttribute())
        {
            switch (tags.indexOf(reader.getLocalName()))
            {
                case 15: // fciIndex
                    // fciIndex and fciName both set keyType 3 and index, so whichever attribute
                    // comes later wins.
                    keyMap.keyType = 3;
                    keyMap.index = SdtLockMode.parseHexValue(reader
                            .getValue());
                    continue;

                case 16: // fciName
                    keyMap.keyType = 3;
                    keyMap.index = XmlHexParser.parseFciName(reader.getValue());
                    continue;

                case 17: // swArg
                    keyMap.parameter = SdtLockMode.parseHexValue(reader
                            .getValue());
                    continue;
            }
        }
    }

    private void readToolbars()
    {
        while (reader.readNextChild("toolbars"))
        {
            switch (tags.indexOf(reader.getLocalName()))
            {
                case 18: // acdManifest
                    readToolbarManifest();
                    continue;

                case 19: // toolbarData
                    readToolbarData();
                    continue;
            }

            reader.skipElement();
        }
    }

    private void readToolbarManifest()
    {
        while (reader.readNextChild("acdManifest"))
        {
            switch (tags.indexOf(reader.getLocalName()))
            {
                case 20: // acdEntry
                    readManifestEntries();
                    continue;
            }

            reader.skipElement();
        }
    }

    private void readManifestEntries()
    {
        while (reader.moveToNextAttribute())
        {
            switch (tags.indexOf(reader.getLocalName()))
            {
                case 21: // acdName
                    // Manifest order matters: positions in acdNames become both macro-record
                    // positions and keymap source indices.
                    CollectionUtil.addValues(acdNames, reader.getValue());
                    continue;
            }
        }
    }

    private void readToolbarData()
    {
        // The id is a relationship id, resolved to a part URI through the reader's relationships.
        String partId = reader.getAttribute("id", null);

        // Find the part referenced by this relationship.
        String partUri = reader.getRelationships().resolveTarget(partId);

        PackagePart part = context.getPartByUri(partUri);
        // Stores the whole referenced part as raw bytes; a later toolbarData element replaces it.
        context.getDocument().setToolbarData(CollectionUtil.readAllBytes(part.getStream()));
    }

    private void readAcds()
    {
        while (reader.readNextChild("acds"))
        {
            switch (tags.indexOf(reader.getLocalName()))
            {
                case 10: // acd
                    readAcd();
                    continue;
            }

            reader.skipElement();
        }
    }

    private void readAcd()
    {
        AutoNumHelper acd = new AutoNumHelper();
        String acdName = null;

        // Read attributes.
        while (reader.moveToNextAttribute())
        {
            switch (tags.indexOf(reader.getLocalName()))
            {
                case 21: // acdName
                    acdName = reader.getValue();
                    continue;

                case 22: // argValue
                    acd.bytes = CollectionUtil.parseBytes(reader.getValue());
                    continue;

                // fciBasedOn and fciIndexBasedOn both write mode, so the later attribute wins.
                case 23: // fciBasedOn
                    acd.mode = XmlHexParser.parseFciName(reader.getValue());
                    continue;

                case 24: // fciIndexBasedOn
                    acd.mode = SdtLockMode.parseHexValue(reader.getValue());
                    continue;
            }
        }

        // An acd without a name is dropped, and a repeated name replaces the earlier entry.
        if (StringUtil.hasText(acdName))
            acdsByName.put(acdName, acd);
    }

    private void linkAcds()
    {
        // If either collection is empty, the macro records are left untouched.
        if (acdNames.size() == 0 || acdsByName.size() == 0)
            return;

        Document doc = context.getDocument();
        // A new list replaces any existing macro records.
        doc.setMacroRecords(new ArrayList<>());

        // One record per manifest name keeps indices aligned. For a manifest [A, B, C] with acds
        // for A and C, the records are [A's, a blank record, C's], and a keymap naming B gets
        // sourceIndex 1.
        for (String acdName : acdNames)
        {
            AutoNumHelper acd = CollectionUtil.getValue(acdsByName, acdName);
            if (acd == null)
                acd = new AutoNumHelper();

            doc.getMacroRecords().add(acd);
        }
    }

    /**
     * Goes through the keymaps that reference an ACD dictionary, and sets the ACD reference.
     */
    private void assignKeymapIndices()
    {
        // Runs whether or not linkAcds built records, because indices come from acdNames alone.
        for (Map.Entry<String, KeyMapInfo> entry : keymapsByName.entrySet())
        {
            int index = indexOfAcd(entry.getKey());
            KeyMapInfo keyMapInfo = entry.getValue();
            keyMapInfo.sourceIndex = index;
        }
    }

    /**
     * Linear search: the first manifest match wins, and -1 means the name is not in the manifest.
     */
    private int indexOfAcd(String acdName)
    {
        for (int i = 0; i < acdNames.size(); i++)
        {
            if (StringMatcher.areEqual(acdNames.get(i), acdName))
                return i;
        }

        return -1;
    }

    private ArrayList<String> acdNames = new ArrayList<String>();
    private HashMap<String, AutoNumHelper> acdsByName = new HashMap<String, AutoNumHelper>();
    private HashMap<String, KeyMapInfo> keymapsByName = new HashMap<String, KeyMapInfo>();

    private PartElement reader;
    private MainDocumentReader context;

    /**
     * The positions in this table are the case numbers in every switch; acd (10) and acdName (21)
     * are each matched in two different contexts.
     */
    private static final KeywordTable tags = new KeywordTable(
            "keymaps",
            "keymapsBad",
            "toolbars",
            "acds",
            "keymap",
            "chmPrimary",
            "chmSecondary",
            "kcmPrimary",
            "kcmSecondary",
            "mask",
            "acd",
            "fci",
            "macro",
            "wch",
            "wll",
            "fciIndex",
            "fciName",
            "swArg",
            "acdManifest",
            "toolbarData",
            "acdEntry",
            "acdName",
            "argValue",
            "fciBasedOn",
            "fciIndexBasedOn"
    );
}
