package com.drarorel.tika.asp.words;

/**
 表示web扩展的元数据键值属性
 */
public class WebExtensionProperty {
    /*
    Initializes a new instance of this class.
    */
    WebExtensionProperty() {
    }

    /**
     Initializes a new instance of this class with the specified parameters.

     @param name The name of the web extension property to create
     @param value The value of the web extension property to create
     */
    public WebExtensionProperty(String name, String value) {
        // No checks are made, so null names and values are stored as given.
        setName(name);
        setValue(value);
    }

    /**
     Gets the name of this WebExtensionProperty object.
     */
    public String getName() {
        return name;
    }

    /**
     Sets the name of this WebExtensionProperty object.
     */
    public void setName(String value) {
        name = value;
    }

    /**
     * Stays null when the instance comes from the package-private no-argument constructor, as does
     * value.
     */
    private String name;

    /**
     Gets the value of this WebExtensionProperty object.
     */
    public String getValue() {
        return value;
    }

    /**
     Sets the value of this WebExtensionProperty object.
     */
    public void setValue(String value) {
        this.value = value;
    }

    private String value;
}
