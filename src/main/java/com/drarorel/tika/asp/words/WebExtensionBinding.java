package com.drarorel.tika.asp.words;

/**
 * 定义Office应用程序内容与web扩展程序的数据之间的绑定
 */
public class WebExtensionBinding {
    /**
     Initializes a new instance of this class.
     */
    WebExtensionBinding() {
    }

    /**
     Initializes a new instance of this class with the specified parameters.

     @param id ID for the web extension binding
     @param bindingType Type of web extension binding
     @param appRef Reference to web extension ID
     */
    public WebExtensionBinding(String id, int bindingType, String appRef) {
        // Setters only assign fields, so their order has no effect. No argument is checked, and
        // null IDs are kept as given.
        setId(id);
        setAppRef(appRef);
        setBindingType(bindingType);
    }

    /**
     Gets the ID for this WebExtensionBinding object.
     */
    public String getId() {
        return id;
    }

    /**
     Sets the ID for this WebExtensionBinding object.
     */
    public void setId(String value) {
        id = value;
    }

    private String id;

    /**
     Gets the application type bound to by this binding.
     */
    public int getBindingType() {
        return bindingType;
    }

    /**
     Sets the application type bound to by this binding.
     */
    public void setBindingType(int value) {
        bindingType = value;
    }

    /**
     * Holds a WebExtensionBindingType constant but is not range-checked. An unset binding reads 0,
     * which is MATRIX.
     */
    private int bindingType;

    /**
     Gets the ID for the web extension this binding references.
     */
    public String getAppRef() {
        return appRef;
    }

    /**
     Sets the ID for the web extension this binding references.
     */
    public void setAppRef(String value) {
        appRef = value;
    }

    private String appRef;
}
