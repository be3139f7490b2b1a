/*
 * Copies keyed values from a PropertySource into fields of a plain holder, one field per
 * recognised integer key. Each key in the switch writes its own field, except 4162, which fills
 * treeValue.
 */
package tika.words;

import tika.words.internal.ExtensionList;

final class PropertyBag4 {
  Object prop4162;
  /**
   * Fields from here down hold raw values stored uncast, keyed by the number in their name, and
   * stay null until a matching entry arrives.
   */
  Object prop4097;
  Object prop4098;
  Object prop911;
  Object prop913;
  Object prop4099;
  Object prop4124;
  Object prop896;
  Object prop914;
  Object prop897;
  Object prop898;
  Object prop899;
  Object prop900;
  Object prop901;
  Object prop127;
  Object prop120;
  Object prop121;
  Object prop903;
  Object prop122;
  Object prop912;
  Object prop1986;
  Object prop950;
  Object prop953;
  Object prop954;
  Object prop909;
  Object prop4142;
  Object prop4143;
  Object prop4144;
  Object prop4145;
  Object prop4146;
  Object prop1987;
  Object prop958;
  Object prop944;
  Object prop902;
  Object prop4141;
  Object prop4132;
  Object prop4157;
  Object prop4130;
  Object prop4131;
  Object prop4129;
  Object prop4120;
  /**
   * Set from key 4162 with an unchecked cast: only the ExtensionList type is checked at run time,
   * not its element type.
   */
  ExtensionList<ElementProperties> treeValue;

  /**
   * Reads entries by index from 0 to getCount()-1, so a count of zero leaves every field
   * unchanged, and fields whose keys are absent keep earlier values. Repeated keys overwrite:
   * entries (911, A) then (911, B) leave prop911 equal to B.
   */
  final void applyProperties(PropertySource source) {
    int size = source.getCount();

    for (int i=0; i<size; i++) {
      int key = source.getKey(i);
      // Key and value are read with the same index, so the source must keep its two sequences
      // aligned.
      Object value = source.getValue(i);
      switch (key) {
        case 4162:
          // A value that is not an ExtensionList makes this throw ClassCastException, ending the
          // loop with earlier entries already applied.
          treeValue=(ExtensionList<ElementProperties>) value;
          break;
        case 4097:
          prop4097 = value;
          break;
        case 4098:
          prop4098 = value;
          break;
        case 911:
          prop911 = value;
          break;
        case 913:
          prop913 = value;
          break;
        case 4099:
          prop4099 = value;
          break;
        case 4124:
          prop4124 = value;
          break;
        case 896:
          prop896 = value;
          break;
        case 914:
          prop914 = value;
          break;
        case 897:
          prop897 = value;
          break;
        case 898:
          prop898 = value;
          break;
        case 899:
          prop899 = value;
          break;
        case 900:
          prop900 = value;
          break;
        case 901:
          prop901 = value;
          break;
        case 127:
          prop127 = value;
          break;
        case 120:
          prop120 = value;
          break;
        case 121:
          prop121 = value;
          break;
        case 903:
          prop903 = value;
          break;
        case 122:
          prop122 = value;
          break;
        case 912:
          prop912 = value;
          break;
        case 1986:
          prop1986 = value;
          break;
        case 950:
          prop950 = value;
          break;
        case 953:
          prop953 = value;
          break;
        case 954:
          prop954 = value;
          break;
        case 909:
          prop909 = value;
          break;
        case 4142:
          prop4142 = value;
          break;
        case 4143:
          prop4143 = value;
          break;
        case 4144:
          prop4144 = value;
          break;
        case 4145:
          prop4145 = value;
          break;
        case 4146:
          prop4146 = value;
          break;
        case 1987:
          prop1987 = value;
          break;
        case 958:
          prop958 = value;
          break;
        case 944:
          prop944 = value;
          break;
        case 902:
          prop902 = value;
          break;
        case 4141:
          prop4141 = value;
          break;
        case 4132:
          prop4132 = value;
          break;
        case 4157:
          prop4157 = value;
          break;
        case 4130:
          prop4130 = value;
          break;
        case 4131:
          prop4131 = value;
          break;
        case 4129:
          prop4129 = value;
          break;
        case 4120:
          prop4120 = value;
          break;
        // Unrecognised keys are dropped silently with no error.
        default:
      }
    }
  }
}
