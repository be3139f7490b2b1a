/*
 * Stores OfficeArt properties keyed by id and converts them to and from the stream layout. That
 * layout is a run of 6-byte entries, each a 16-bit id word and a 32-bit value, followed by the
 * bodies of the complex entries. readProperties builds a typed property for each entry, then fills
 * in the complex bodies in table order. write emits all entries first and then the bodies, in the
 * same table order.
 */
package tika.words;

import tika.words.internal.IntKeyMap;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

final class PropertyTable {
    final void add(Property3 property) {
        // readProperties checks for a duplicate id before calling this, so the first property read
        // with an id is the one kept.
        this.properties.put(property.getId(), property);
    }

    final void addSimple(int id, int value) {
        add(new SizedRecord(id, value));
    }

    final void addString(int id, String value) {
        add(new StringRecord(id, value));
    }

    final void clear() {
        this.properties.clear();
    }

    final Property3 get(int index) {
        return (Property3) this.properties.valueAt(index);
    }

    final void readProperties(StreamReader reader, int propCount, IWarningCallback warningCallback) throws Exception {
        for (int i = 0; i < propCount; i++) {
            Property3 property;
            // The low 14 bits are the id; bit 14 is dropped here and restored by write through
            // isBlipId. For example, 33666 gives id 898 with bit 15 set, so the property is
            // complex. Since 898 & -64 is 896, it goes to createProperty and becomes a
            // HyperlinkProperty.
            int prop = reader.readShort() & 65535;
            int id = 16383 & prop;
            // Bit 15 marks a complex property whose data follows the property table.
            boolean f = (32768 & prop) != 0;
            // For a complex property this value is its body length, which is kept as the instance.
            int value = reader.readInt();
            if (f) {
                // Masking with -64 groups ids into blocks of 64, so every id from 448 to 511 and
                // from 1344 to 1663 goes to createComplexProperty.
                switch (id & -64) {
                    case 448:
                    case 1344:
                    case 1408:
                    case 1472:
                    case 1536:
                    case 1600:
                        property = createComplexProperty(id, value, warningCallback);
                        break;
                    default:
                        property = createProperty(id, value, warningCallback);
                        break;
                }
            } else {
                property = new SizedRecord(id, value);
            }
            if (this.properties.containsKey(property.getId())) {
                NodeUtils.warning(warningCallback, 10, "OfficeArt property with duplicated Id {0} was read, ignored.", Integer.valueOf(id));
            } else {
                add(property);
            }
        }
        // Complex bodies follow all the entries, so they can only be read once the whole entry run
        // has been consumed.
        for (int i2 = 0; i2 < this.properties.getCount(); i2++) {
            Property3 property2 = (Property3) this.properties.valueAt(i2);
            if (property2.isComplex()) {
                ((EscherAtomBase) property2).readBody(reader);
            }
        }
    }

    private static Property3 createComplexProperty(int id, int value, IWarningCallback warningCallback) {
        Property3 escherAtomBase;
        // Adding (id & -64) - 448 leaves ids 448 to 511 unchanged and pushes the other blocks to
        // 2240 or more. Only ids 454 and 463 reach a typed case; id 1350, for example, becomes
        // 2246 and falls to the default.
        switch (id + ((id & -64) - 448)) {
            case 454:
                escherAtomBase = new StringRecord(id, value);
                break;
            case 463:
                escherAtomBase = new DataArrayRecord(id, value);
                break;
            default:
                NodeUtils.warning(warningCallback, 10, "Unknown OfficeArt property found 0x{0:x4}, ignored.", Integer.valueOf(id));
                escherAtomBase = new ByteArrayPart(id, value);
                break;
        }
        return escherAtomBase;
    }

    private static Property3 createProperty(int id, int value, IWarningCallback warningCallback) {
        // Unlisted ids produce a warning and a ByteArrayPart instead of being dropped.
        switch (id) {
            case 192:
            case 197:
            case 261:
            case 272:
            case 391:
            case 896:
            case 897:
            case 909:
            case 910:
            case 919:
            case 922:
                return new StringRecord(id, value);
            case 325:
            case 326:
            case 337:
            case 338:
            case 341:
            case 342:
            case 343:
            case 407:
            case 899:
            case 1284:
            case 1288:
                return new DataArrayRecord(id, value);
            case 780:
                return new ByteArrayRecord(id, value);
            case 898:
                return new HyperlinkProperty(id, value);
            case 1792:
                return new BlobProperty(id, value);
            case 1921:
            case 1922:
            case 1923:
            case 1924:
            case 1925:
            case 1926:
            case 1927:
            case 1928:
                return new StringRecord(id, value);
            default:
                NodeUtils.warning(warningCallback, 10, "Unknown OfficeArt property found 0x{0:x4}, ignored.", Integer.valueOf(id));
                return new ByteArrayPart(id, value);
        }
    }

    final int write(StreamWriter writer) throws Exception {
        int position1 = (int) writer.getStream().getPosition();
        for (int i = 0; i < this.properties.getCount(); i++) {
            Property3 property = (Property3) this.properties.valueAt(i);
            int propertyId = property.getId();
            if (isBlipId(property.getId())) {
                propertyId |= 16384;
            }
            if (property.isComplex()) {
                propertyId |= 32768;
            }
            writer.writeShort((short) propertyId);
            // A complex entry stores its body length, taken from the instance, and the second loop
            // writes the bodies in the same order. Two simple entries and one complex entry with a
            // 20-byte body return 3 × 6 + 20 = 38 bytes.
            writer.writeInt(property.isComplex() ? ((EscherAtomBase) property).getInstance() : property.getValue8());
        }
        for (int i2 = 0; i2 < this.properties.getCount(); i2++) {
            Property3 property2 = (Property3) this.properties.valueAt(i2);
            if (property2.isComplex()) {
                ((EscherAtomBase) property2).writeBody(writer);
            }
        }
        return (int) writer.getStream().getPosition() - position1;
    }

    private static boolean isBlipId(int id) {
        switch (id) {
            case 260:
            case 261:
            case 390:
            case 391:
            case 453:
            case 454:
                return true;
            default:
                return false;
        }
    }

    final int getCount() {
        return this.properties.getCount();
    }

    final Property3 getFillBlipProperty(int blipInstance) {
        // Looks up by property id 262, not by position.
        return (Property3) this.properties.get(262);
    }

    private IntKeyMap<Property3> properties = new IntKeyMap();
}
