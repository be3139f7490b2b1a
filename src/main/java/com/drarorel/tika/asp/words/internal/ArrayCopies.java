/*
 * Collects document properties as plain fields plus an ordered map of custom properties, and
 * flattens them into a name-to-text map for output metadata. Only getMetadata derives anything; it
 * reads the fields at call time, so it reflects every setter call made before it.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.LinkedHashMap;

/**
 * The document properties a fixed-page output carries: title, subject, author and the other
 * built-in properties, the custom properties, and the producer. Text properties that are not set
 * stay null.
 */
public final class ArrayCopies {
    public ArrayCopies() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        title = value;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String value) {
        subject = value;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String value) {
        author = value;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String value) {
        keywords = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        description = value;
    }

    public String getLastSavedBy() {
        return lastSavedBy;
    }

    public void setLastSavedBy(String value) {
        lastSavedBy = value;
    }

    public String getRevision() {
        return revision;
    }

    public void setRevision(String value) {
        revision = value;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String value) {
        category = value;
    }

    public DateValue getLastPrinted() {
        return lastPrinted;
    }

    public void setLastPrinted(DateValue value) {
        lastPrinted = value;
    }

    public DateValue getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(DateValue value) {
        createdTime = value;
    }

    public DateValue getLastSavedTime() {
        return lastSavedTime;
    }

    public void setLastSavedTime(DateValue value) {
        lastSavedTime = value;
    }

    public String getNameOfApplication() {
        return nameOfApplication;
    }

    public void setNameOfApplication(String value) {
        nameOfApplication = value;
    }

    public String getProducer() {
        return producer;
    }

    public void setProducer(String value) {
        producer = value;
    }

    /**
     * Custom properties by name, in the order added.
     */
    public OrderedMap<Object> getCustomProperties() {
        return customProperties;
    }

    /**
     * The text properties that are set and not empty, by the names output metadata uses
     * (title, subject, author, keywords, description, category, generator), followed by the
     * custom properties as text.
     */
    public LinkedHashMap<String, String> getMetadata() {
        // The built-in properties are inserted first in fixed order, then the custom properties in
        // their own order.
        LinkedHashMap<String, String> metadata = new LinkedHashMap<String, String>();
        putIfSet(metadata, "title", title);
        putIfSet(metadata, "subject", subject);
        putIfSet(metadata, "author", author);
        putIfSet(metadata, "keywords", keywords);
        putIfSet(metadata, "description", description);
        putIfSet(metadata, "category", category);
        // The producer is written under the key "generator"; last saved by, revision, the three
        // dates and the application name are never included.
        putIfSet(metadata, "generator", producer);
        for (int i = 0; i < customProperties.getCount(); i++) {
            Object value = customProperties.getValueAt(i);
            // Custom values are turned into text with toString, and a null value or one whose text
            // is empty is skipped. A custom name equal to a built-in key such as "title"
            // overwrites that value while keeping the built-in's earlier position.
            putIfSet(metadata, customProperties.getKeyAt(i), value == null ? null : value.toString());
        }
        return metadata;
    }

    private static void putIfSet(LinkedHashMap<String, String> metadata, String name, String value) {
        // An empty string counts as unset, so no key ever maps to "".
        if (value != null && value.length() > 0) {
            metadata.put(name, value);
        }
    }

    private String title;
    private String subject;
    private String author;
    private String keywords;
    private String description;
    private String lastSavedBy;
    private String revision;
    private String category;
    private DateValue lastPrinted;
    private DateValue createdTime;
    private DateValue lastSavedTime;
    private String nameOfApplication;
    private String producer;
    /**
     * Created with the object and never replaced; callers add properties through
     * getCustomProperties.
     */
    private final OrderedMap<Object> customProperties = new OrderedMap<Object>();
}
