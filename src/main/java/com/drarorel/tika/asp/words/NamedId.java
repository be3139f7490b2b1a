/*
 * Mutable pair of a name and a nullable boxed Long id; ItemGroup stores its entries as this type.
 */
package com.drarorel.tika.asp.words;

final class NamedId {
    private String name;
    private Long id;
    public final String getName() {
        return this.name;
    }
    public final void setName(String name) {
        this.name = name;
    }
    public final Long getId() {
        return this.id;
    }
    public final void setId(Long id) {
        this.id = id;
    }
}
