/*
 * Evaluates a COMPARE field by passing its field code, wrapped in a DataWriter, to
 * IfFieldEvaluator and turning the outcome into a field result. The left expression, operator and
 * right expression are arguments 0, 1 and 2 of the field code.
 */
package tika.words;

/**
 * Represents the COMPARE field.
 */
public class FieldCompare extends Field
{

    //#region abstract overrides
    /**
     * 从字段成员对象创建字段显示结果，即执行比较
     */
    @Override
    final FieldResult createValue() throws Exception {
        FieldCompare field = this;
        DataWriter writer = new DataWriter(getFieldCodeInfo());
        // A successful comparison becomes a static result that carries the value. An error result
        // is shown instead as its asString text inside a TextField.
        ResultValue res = IfFieldEvaluator.evaluate(field, writer);
        if (!res.isError())
            return new StaticFieldResult(this, res);
        else
            return new TextField(this, res.asString());
    }

    //#endregion

    //#region APIs
    /**
     * 获取"left_expression"，即{@code COMPARE}上第一个参数
     */
    public String getLeftExpression() throws Exception {
        // Read with getArgumentValue, unlike the operator, which uses lookupName. Both expressions
        // use the same false, false flags.
        return getFieldCodeInfo().getArgumentValue(0, false, false);
    }


    public void setLeftExpression(String value) throws Exception {
        getFieldCodeInfo().setArgument(0, value);
    }

    /**
     * 获取"operator"，即{@code COMPARE}上第2个参数
     */
    public String getComparisonOperator() throws Exception {
        // The operator is argument 1 and sits between the two expressions at 0 and 2.
        return getFieldCodeInfo().lookupName(1);
    }

    public void setComparisonOperator(String value) throws Exception {
        getFieldCodeInfo().setArgument(1, value);
    }

    /**
     * 获取"right_expression"，即{@code COMPARE}上第3个参数
     */
    public String getRightExpression() throws Exception {
        return getFieldCodeInfo().getArgumentValue(2, false, false);
    }

    public void setRightExpression(String value) throws Exception {
        getFieldCodeInfo().setArgument(2, value);
    }
    //#endregion
}
