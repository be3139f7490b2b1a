/*
 * Answers only member reads. create(source, text) resolves the name against the source's value
 * class, or against a Class value for static fields, and returns a FieldRead node. Every other
 * create overload returns null, leaving those requests to other factories. The field is resolved
 * once, when the node is built, and read on every evaluation.
 */
package com.drarorel.tika.asp.words.internal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The scope handler of template expressions on plain objects: a member read whose name is a
 * public field of the source's type reads that field (a static field when the source is a Class).
 * It answers no method calls and no type questions, and returns null for a name that is not a
 * public field.
 */
final class FieldScopeFactory implements ScopeFactory
{
    static final FieldScopeFactory INSTANCE = new FieldScopeFactory();

    private FieldScopeFactory()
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
        // A null value class means the source's type is unknown, so no field can be resolved.
        Class<?> type = source.getValueClass();
        if (type == null)
            return null;
        Object known = TableScopeFactory.knownValue(source);
        // When the source is typed as Class and its known value is a Class, the lookup moves to
        // that class's static fields; for example, a source known to be Integer.class with text
        // "MAX_VALUE" reads Integer.MAX_VALUE.
        boolean statics = type == Class.class && known instanceof Class;
        if (statics)
            type = (Class<?>) known;
        Field field;
        try
        {
            // getField finds only public fields, including inherited ones.
            field = type.getField(text);
        }
        catch (NoSuchFieldException e)
        {
            return null;
        }
        // Rejects a static field reached through an instance and an instance field reached through
        // a Class, so each kind of field is read only in its own way.
        if (statics != Modifier.isStatic(field.getModifiers()))
            return null;
        return new FieldRead(source, field, statics);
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
     * Reads the field of the object the source evaluates to.
     */
    static final class FieldRead extends Expression
    {
        private final EvaluableNode target;
        private final Field field;
        private final boolean statics;

        FieldRead(EvaluableNode target, Field field, boolean statics)
        {
            // The expression's type is TypeUtil.wrapType applied to the field's declared type.
            super(TypeUtil.wrapType(field.getType()));
            this.target = target;
            this.field = field;
            this.statics = statics;
        }

        @Override
        public final Object evaluateValue() throws Exception
        {
            // A static read passes null to Field.get and never evaluates the target.
            if (statics)
                return field.get(null);
            Object instance = target.evaluateValue();
            // A null target is reported as a PreconditionFailure naming the field, instead of the
            // NullPointerException that Field.get would throw.
            if (instance == null)
                throw new PreconditionFailure(
                        MessageFormatter.format("Can not read field '{0}' of a null value.", field.getName()));
            return field.get(instance);
        }
    }
}
