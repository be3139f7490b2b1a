package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;

final class CustomPropertiesReader
{
    /**
     * Reads the custom properties from the document container.
     */
    static void readCustomProperties(PackageLoader packageLoader) throws Exception
    {
        // Specifically open the package relationship to the custom properties.
        PartElement reader = packageLoader.getPartReference(
                packageLoader.getRelationshipIds().getCustomPropertiesId());
        // Early out if the part does not exist.
        if (reader == null)
            return;

        CustomDocumentProperties properties = packageLoader.getDocument().getCustomDocumentProperties();

        // Only property children are read; every other element is skipped.
        while (reader.readNextChild("Properties"))
        {
            switch (tags.indexOf(reader.getLocalName()))
            {
                case 0: // property
                    readCustomProperty(properties, reader);
                    continue;
            }

            reader.skipElement();
        }
    }

    /**
     * Reads the custom property from the Xml. The current Xml element in the specified reader is
     * a property element.
     */
    private static void readCustomProperty(CustomDocumentProperties properties, PartElement reader)
    {
        // Name of the custom property.
        String propName = null;
        String linkSource = null;

        // fmtid and pid are in the table but have no case here, so they are ignored like unknown
        // attributes.
        while (reader.moveToNextAttribute())
        {
            switch (tags.indexOf(reader.getLocalName()))
            {
                case 3: // name
                    propName = reader.getValue();
                    continue;
                case 4: // linkTarget
                    linkSource = reader.getValue();
                    continue;
            }
        }

        // Early out if the property has no name.
        if (!StringUtil.hasText(propName))
            return;

        // Read the property value elements.
        while (reader.readNextChild("property"))
        {
            // prop stays null for bool and filetime values, so a link source is only attached to
            // i4, r8 and lpwstr values.
            DocumentProperty prop = null;
            // Every value element is stored under the same name through getOrAddProperty.
            switch (tags.indexOf(reader.getLocalName()))
            {
                case 5: // bool
                    properties.getOrAddProperty(propName, reader.readBoolean(false));
                    break;
                case 6: // i4
                    prop = properties.getOrAddProperty(propName, reader.readInt());
                    break;
                case 7: // r8
                    prop = properties.getOrAddProperty(propName,
                            NumberParser.parseDouble(reader.readString()));
                    break;
                case 8: // lpwstr
                    prop = properties.getOrAddProperty(propName, reader.readText(true));
                    break;
                case 9: // filetime
                    properties.getOrAddProperty(propName,
                            NumberParser.parseDate(reader.readString()));
                    break;
                default:
                    reader.skipElement();
                    break;
            }

            if (StringUtil.hasText(linkSource) && prop != null)
                prop.setLinkSource(linkSource);
        }
    }

    private static final KeywordTable tags = new KeywordTable(
            "property",
            "fmtid",
            "pid",
            "name",
            "linkTarget",
            "bool",
            "i4",
            "r8",
            "lpwstr",
            "filetime"
    );
}
