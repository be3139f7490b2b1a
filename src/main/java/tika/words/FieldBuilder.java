/*
 * Assembles a field as an ordered list of buildable parts and writes them into a document in that
 * order. The constructor seeds the list with the field start block, a control character, the
 * type's code name, another control character and the options block. Every later argument or
 * switch is inserted just before the options block, which therefore stays last. buildAndInsert
 * positions a DocumentBuilder at the reference node, writes every part, and then creates the Field
 * from the start block and the options block's separator and end.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;
import java.util.ArrayList;

/**
 * Contains methods to build and insert a field.
 */
public class FieldBuilder implements BlockBuildable
{
  private ArrayList<BlockBuildable> parts;
  private FieldStartBlock fieldCode;
  private FieldBlockBuilder fieldOptions;

  //#region C'tor
    /**
     * 通过FieldType类型，初始化一个新的字段构建器
   */
  public FieldBuilder(int fieldType) {
    String typeName = FieldTypes.getCodeName(fieldType);
    // A type without a code name cannot be written, so it is rejected up front. The message uses
    // the type name from getTypeName, not the missing code name.
    if (typeName == null)
      throw new IllegalArgumentException(MessageFormatter.format("Field type '{0}' is not supported.", FieldTypes.getTypeName(fieldType)));
    fieldCode = new FieldStartBlock(fieldType);
    fieldOptions = new FieldBlockBuilder(fieldType);
    parts = new ArrayList<>();
    CollectionUtil.add(parts, fieldCode);
    CollectionUtil.add(parts, ControlCharHolder.instance);
    CollectionUtil.add(parts, new TextItem(typeName));
    CollectionUtil.add(parts, ControlCharHolder.instance);
    CollectionUtil.add(parts, fieldOptions);
  }
//#endregion

  //#region public
    /**
     *将仅包含给定文本的​​单个参数添加到字段。
   */
  public FieldBuilder addArgument(String argument) {
    // Escaping happens here, and the int and double overloads format their value and then call
    // this method, so their text is escaped too.
    String arg = NodeUtils.escapeArgument(argument);
    addPart(new TextItem(arg));
    return this;
  }
  /**
     *将仅包含给定数字的​​单个参数添加到字段。
   */
  public FieldBuilder addArgument(int argument) {
    String value = NumberParser.formatInt(argument);
    return addArgument(value);
  }
/**
     *将仅包含给定双精度数字的​​单个参数添加到字段。
   */
  public FieldBuilder addArgument(double argument) {
    String value = NumberParser.formatDouble(argument);
    return addArgument(value);
  }
    /**
     *包含从另一个FieldBuilder构建的嵌套字段。
   */
  public FieldBuilder addArgument(FieldBuilder argument) {
    // The nested builder is itself BlockBuildable, so its whole part list, from start block to
    // options block, is written in place inside this field's code.
    addPart(argument);
    return this;
  }

  /**
     *添加由FieldArgumentBuilder构建的字段参数，并用分隔符包围
   */
  public FieldBuilder addArgument(FieldArgumentBuilder argument) {
    addPartInBrackets(argument);
    return this;
  }
    /**
     *将不带参数的切换器添加到字段。 （返回此字段生成器的实例。）
   *
   * @param switchName 切换名称
   */
  public FieldBuilder addSwitch(String switchName) {
    // A null argument makes the two-argument overload write the switch on its own.
    return addSwitch(switchName, null);
  }
    /**
     * 将带有参数的切换器添加到字段。 （返回此字段生成器的实例。）
   *
   * @param switchName      切换名称
   * @param switchArgument  切换的参数。
   */
  public FieldBuilder addSwitch(String switchName, String switchArgument)
  {
    // A backslash is added only when it is missing: 'b' becomes '\b', while '\b' is kept as given.
    String swName = StringUtil.startsWith(switchName, "\\")? switchName : new StringBuilder("\\").append(switchName).toString();
    addPart(new TextItem(swName));
    // Null or empty arguments are skipped, so addSwitch("x", "") writes the same code as
    // addSwitch("x").
    if (StringUtil.isNotNullOrEmpty(switchArgument))
      addArgument(switchArgument);
    return this;
  }

    /**
     *将带有数字参数的切换器添加到字段。 （返回此字段生成器的实例。）
   */
  public FieldBuilder addSwitch(String switchName, int switchArgument)
  {
    String value = NumberParser.formatInt(switchArgument);
    return addSwitch(switchName, value);
  }

    /**
     *将带有双精度参数的切换器添加到字段。 （返回此字段生成器的实例。）
   */
  public FieldBuilder addSwitch(String switchName, double switchArgument)
  {
    String value = NumberParser.formatDouble(switchArgument);
    return addSwitch(switchName, value);
  }

    /**
     *在指定的行内节点处构建并插入字段。
   */
  public Field buildAndInsert(Inline refNode) throws Exception {
    return buildField(refNode);
  }

    /**
     * 在指定的段落处构建并插入字段。
   */
  public Field buildAndInsert(Paragraph refNode) throws Exception {
    return buildField(refNode);
  }

  private Field buildField(Node refNode) throws Exception {
    DocumentBuilder builder = new DocumentBuilder(refNode.getMainDocument());
    builder.moveTo(refNode);
    // createField runs only after every part, including the start and options blocks, has been
    // written into the document.
    buildBlock(builder);
    return NodeUtils.createField(fieldCode.getStart(), fieldOptions.getSeparator(), fieldOptions.getEnd());
  }
//#endregion

  //#region internals
  @Override
  @ReservedForInternalUse
  @Deprecated
  public void buildBlock(DocumentBuilder documentBuilder) throws Exception {
    for (BlockBuildable part : parts)
      part.buildBlock(documentBuilder);
  }

  // Inserts before the trailing field options block.
  private void insertBeforeEnd(BlockBuildable part) {
    // Index size - 1 is the options block's slot, so the new part goes directly ahead of it. With
    // the five seeded parts, the new part lands at index 4 and the options block moves to 5.
    parts.add(parts.size() - 1, part);
  }

  private void addPart(BlockBuildable part) {
    insertBeforeEnd(part);
    // Each argument or switch is followed by a control character, like the ones placed around the
    // type name in the constructor.
    insertBeforeEnd(ControlCharHolder.instance);
  }

  private void addPartInBrackets(BlockBuildable part) {
    // A bracketed part gets a quote delimiter on each side, followed by the same trailing control
    // character that addPart adds.
    insertBeforeEnd(QuoteDelimiter.QUOTE);
    insertBeforeEnd(part);
    insertBeforeEnd(QuoteDelimiter.QUOTE);
    insertBeforeEnd(ControlCharHolder.instance);
  }
//#endregion
}
