package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CompoundFile;

/**
 Represents an ActiveX control for an OLE object.
 */
public class OleControl
{
    /**
     * @return the name of the control.
     */
    public String getName() { return controlName; }

    private String controlName;

    protected OleControl() { }

    protected OleControl(String controlName)
    {
        this.controlName = controlName;
    }

    /**
     * The name is read only when the storage is marked as a control; otherwise, or with no name
     * property, controlName stays null.
     */
    OleControl(CompoundFile storage) throws Exception
    {
        if (isControlStorage(storage))
        {
            OcxNameProperty name = OcxNameProperty.read(storage);
            if (name != null)
                controlName = name.getValue();
        }
    }

    /**
     * Whether is it a Forms2 Ole Control
     *
     * @return Whether is it a Forms2 Ole Control.
     */
    public boolean isForms2OleControl() { return false; }

    boolean isLegacyControl() { return false; }

    /**
     * Whether the control is an embedded OLE object rather than an ActiveX control.
     */
    boolean isEmbeddedObject() { return false; }

    /**
     * A storage without an object info property is never a control.
     */
    static boolean isControlStorage(CompoundFile storage) throws Exception
    {
        ObjectInfoProperty info = ObjectInfoProperty.read(storage);
        if (info == null)
            return false;
        // 0x1000 marks the storage as a control
        if ((info.getFlags() & 0x1000) == 0)
            return false;

        return true;
    }
}
