/*
 * Turns member reads on DataRow values in template expressions into column reads. Everything else
 * is declined by returning null, which leaves it to other handlers. The factory is stateless and
 * used through the single INSTANCE. A column name is checked at bind time only when the row is
 * already known. Otherwise ColumnRead reads the row when the expression is evaluated.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.net.System.Data.DataRow;

/**
 * The scope handler of template expressions on data rows: a member read on a DataRow reads the
 * row's column of that name. It answers no method calls and no type questions, and returns null
 * for any other source or for a name that is not a column of the row's table.
 */
final class TableScopeFactory implements ScopeFactory
{
    static final TableScopeFactory INSTANCE = new TableScopeFactory();

    private TableScopeFactory()
    {
    }

    @Override
    public final EvaluableNode create(EvaluableNode source, String text, EvaluableNode[] sources, ScopeContext owner)
    {
        return null;
    }

    @Override
    public final EvaluableNode create(EvaluableNode source, String text)
    {
        // Declines unless the source's static type is DataRow or a subclass; an unknown value
        // class (null) declines too.
        if (source.getValueClass() == null || !DataRow.class.isAssignableFrom(source.getValueClass()))
            return null;
        Object row = knownValue(source);
        // Known rows are checked for the column; a row known only by its type is read when evaluated.
        if (row instanceof DataRow && !((DataRow) row).getTable().getColumns().contains(text))
            return null;
        return new ColumnRead(source, text);
    }

    /**
     * The value of a source known without evaluation (a constant), or null.
     */
    static Object knownValue(EvaluableNode source)
    {
        // A constant is evaluated here, at bind time. Any other source gives whatever getValue
        // reports, which is not a DataRow when the row is not known yet, so the column check above
        // is skipped.
        if (source instanceof ConstantExpression)
            return ((ConstantExpression) source).evaluateValue();
        return source.getValue();
    }

    @Override
    public final ValueHolder create(ValueHolder holder, ScopeContext owner)
    {
        return null;
    }

    @Override
    public final ValueHolder create(ValueHolder holder)
    {
        return null;
    }

    @Override
    public final ValueHolder createAlt(ValueHolder holder, ScopeContext owner)
    {
        return null;
    }

    /**
     * Reads one column of the row the source evaluates to.
     */
    static final class ColumnRead extends Expression
    {
        private final EvaluableNode row;
        private final String column;

        ColumnRead(EvaluableNode row, String column)
        {
            super(Object.class);
            this.row = row;
            this.column = column;
        }

        @Override
        public final Object evaluateValue() throws Exception
        {
            // The row is evaluated afresh on every evaluation, so one node reads the column of
            // whatever row its source gives at that moment.
            DataRow value = (DataRow) row.evaluateValue();
            if (value == null)
                throw new PreconditionFailure(MessageFormatter.format("Can not read column '{0}' of a null row.", column));
            return value.get(column);
        }
    }
}
