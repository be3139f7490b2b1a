/*
 * Reads DrawingML 3D scene and shape-3D elements from the document reader's current XML node into
 * Scene3D and Shape3DProperties objects. The static entry points each build a private reader
 * instance that holds the document reader, its XmlReader and the theme context. The private
 * helpers then read the attributes and children of the element the parser is on. Every attribute
 * and child name is looked up by its position in ELEMENT_NAMES, and that index selects the switch
 * case. Names that are not handled go to unexpectedTagOrAttrError (for attributes) or
 * unexpectedAttributeError (for children).
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/// <summary>
/// Reads 3D Scene data from OOXML
/// </summary>
final class Scene3DReader extends ShapeXmlHelper {
    /// <summary>
    /// Reads 3D scene data from XML
    /// </summary>
    static Scene3D parseScene3d(AbstractDocumentReader reader,
                                DocumentCompliance themeContext) throws Exception {
        // Same as parseScene3dWith with preserveRaw false; the flag is fixed on the Scene3D when
        // it is constructed.
        return parseScene3dWith(reader, false, themeContext);
    }

    static Scene3D parseScene3dWith(AbstractDocumentReader reader, boolean preserveRaw,
                                    DocumentCompliance themeContext) throws Exception {
        final XmlReader parser = reader.getNodeBuilder();
        final Scene3DReader scene3dReader = new Scene3DReader(reader, themeContext);

        final Scene3D scene3d = new Scene3D(preserveRaw);

        // Walks the children of the scene3d element. For example, a "camera" child is at table
        // index 1 and is read into the camera object from getCamera(). That getter creates the
        // object on first use, so camera and lightRig are never null after parsing.
        while (parser.moveToNextChild("scene3d")) {
            switch (ELEMENT_NAMES.indexOf(parser.getLocalName())) {
                case 0:
                    // A backdrop replaces any earlier one, so if "backdrop" appears twice the last
                    // one wins.
                    scene3d.setBackdrop(scene3dReader.readBackdrop());
                    break;
                case 1:
                    scene3dReader.readCamera(scene3d.getCamera());
                    break;
                case 2:
                    scene3dReader.readLight(scene3d.getLightRig());
                    break;
                case 3:
                    // Index 3 ("extLst") is the extension list, which is handled the same way
                    // here, in parseShape3dWith and in readBackdrop.
                    scene3d.setExtensions(DrawingElementReader.read(reader));
                    break;
                default:
                    unexpectedAttributeError(parser);
                    break;
            }
        }

        return scene3d;
    }

    /// <summary>
    /// Reads shape 3D data from XML
    /// </summary>
    static Shape3DProperties parseShape3d(AbstractDocumentReader reader,
        DocumentCompliance themeContext) throws Exception {
        return parseShape3dWith(reader, false, themeContext);
    }

    static Shape3DProperties parseShape3dWith(AbstractDocumentReader reader, boolean preserveRaw,
        DocumentCompliance themeContext) throws Exception {
        final XmlReader parser = reader.getNodeBuilder();
        final Scene3DReader scene3dReader = new Scene3DReader(reader, themeContext);

        // The element name must be saved before the attribute loop. Inside that loop getLocalName
        // returns attribute names, and the child loop later needs the element's own name.
        final String eName = parser.getLocalName();

        final Shape3DProperties shape3d = new Shape3DProperties(preserveRaw);

        // Shape's properties are attributes. They are parsed first.
        while (parser.moveToNextAttribute()) {
            // Attribute indices 4–7: "z" becomes the depth, read as an EMU value with the theme
            // context. "extrusionH" and "contourW" are plain doubles, and "prstMaterial" is mapped
            // by ValueParser.
            switch (ELEMENT_NAMES.indexOf(parser.getLocalName())) {
                case 4:
                    shape3d.setDepth(parser.readEmuValue(themeContext));
                    break;
                case 5:
                    shape3d.setExtrusionHeight(parser.getDoubleValue());
                    break;
                case 6:
                    shape3d.setContourWidth(parser.getDoubleValue());
                    break;
                case 7:
                    shape3d.setPresetMaterial(ValueParser.parsePresetMaterial(parser.getValue()));
                    break;
                default:
                    unexpectedTagOrAttrError(parser);
                    break;
            }
        }
        // read children
        parser.moveToElement();

        // Because the saved name is used, this loop reads the children of whatever element the
        // method was called on.
        while (parser.moveToNextChild(eName)) {
            switch (ELEMENT_NAMES.indexOf(parser.getLocalName())) {
                case 3:
                    shape3d.setExtensions(DrawingElementReader.read(reader));
                    break;
                case 8:
                    shape3d.setBevelTop(scene3dReader.readBevel());
                    break;
                case 9:
                    shape3d.setBevelBottom(scene3dReader.readBevel());
                    break;
                case 10: {
                    // Every color child is parsed, so all of them are consumed. Only the first
                    // non-null result is kept, and later ones are dropped.
                    while (parser.moveToNextChild("extrusionClr")) {
                        final DmlColor color = DmlColorParser.parseColor(parser, themeContext);
                        if (shape3d.getExtrusionColor() == null && color != null) {
                            shape3d.setExtrusionColor(color);
                        }
                    }
                    break;
                }
                case 11: {
                    // The same first-non-null rule as for extrusionClr applies here.
                    while (parser.moveToNextChild("contourClr")) {
                        final DmlColor color = DmlColorParser.parseColor(parser, themeContext);
                        if (shape3d.getContourColor() == null && color != null) {
                            shape3d.setContourColor(color);
                        }
                    }
                    break;
                }
                default:
                    unexpectedAttributeError(parser);
                    break;
            }
        }
        return shape3d;
    }

    /// <summary>
    /// Reads lightRig element
    /// </summary>
    private void readLight(ShapeBounds lightRig) {
        // Index 12 ("dir") sets the direction, and index 13 ("rig") is stored through setOffset.
        while (this.parser.moveToNextAttribute()) {
            switch (ELEMENT_NAMES.indexOf(this.parser.getLocalName())) {
                case 12:
                    lightRig.setDirection(ValueParser.parseLightDirection(this.parser.getValue()));
                    break;
                case 13:
                    lightRig.setOffset(ValueParser.parseLightRigType(this.parser.getValue()));
                    break;
                default:
                    unexpectedTagOrAttrError(this.parser);
                    break;
            }
        }
        // Returns from the attributes to the element so that the child loop below starts from
        // lightRig.
        this.parser.moveToElement();

        while (this.parser.moveToNextChild("lightRig")) {
            switch (ELEMENT_NAMES.indexOf(this.parser.getLocalName())) {
                case 14:
                    // Index 14 ("rot") is the only child handled, and it is stored through
                    // setShape.
                    lightRig.setShape(this.readRotation());
                    break;
                default:
                    unexpectedAttributeError(this.parser);
                    break;
            }
        }
    }

    /// <summary>
    /// Reads camera element
    /// </summary>
    private void readCamera(RotationSettings camera) {
        while (this.parser.moveToNextAttribute()) {
            switch (ELEMENT_NAMES.indexOf(this.parser.getLocalName())) {
                case 15:
                    // Index 15 ("fov") is wrapped directly in an Angle, with no unit conversion
                    // done here.
                    camera.setAngle(new Angle(this.parser.getDoubleValue()));
                    break;
                case 16:
                    camera.setMode(ValueParser.parseCameraPreset(this.parser.getValue()));
                    break;
                case 17:
                    // Index 17 ("zoom") is parsed by PercentConverter, which also gets the theme
                    // context.
                    camera.setScale(PercentConverter.parseScale(this.parser.getValue(), this.themeContext));
                    break;
                default:
                    unexpectedTagOrAttrError(this.parser);
                    break;
            }
        }
        this.parser.moveToElement();

        while (this.parser.moveToNextChild("camera")) {
            switch (ELEMENT_NAMES.indexOf(this.parser.getLocalName())) {
                case 14:
                    // A "rot" child of camera is stored through setShadow.
                    camera.setShadow(this.readRotation());
                    break;
                default:
                    unexpectedAttributeError(this.parser);
                    break;
            }
        }
    }

    /// <summary>
    /// Reads backdrop element.
    /// </summary>
    private TripleStyle readBackdrop() throws Exception {
        final TripleStyle style = new TripleStyle();

        // "anchor" fills the first style, while "norm" and "up" fill the second and third. The
        // last two share readNormal because both carry dx/dy/dz attributes.
        while (this.parser.moveToNextChild("backdrop")) {
            switch (ELEMENT_NAMES.indexOf(this.parser.getLocalName())) {
                case 3:
                    style.setExtensions(DrawingElementReader.read(this.reader));
                    break;
                case 18:
                    style.setFirstStyle(this.readAnchor());
                    break;
                case 19:
                    style.setSecondStyle(this.readNormal());
                    break;
                case 20:
                    style.setThirdStyle(this.readNormal());
                    break;
                default:
                    unexpectedAttributeError(this.parser);
                    break;
            }
        }
        return style;
    }

    /// <summary>
    /// Reads 3D bevel element
    /// </summary>
    private Extent readBevel() {
        // Reads attributes only, with no child loop. A missing w or h falls back to 76200.0, and a
        // missing prst passes "" to parseBevelPreset.
        final Extent bevel = new Extent();
        bevel.setWidth(this.parser.getDoubleAttribute("w", 76200.0));
        bevel.setHeight(this.parser.getDoubleAttribute("h", 76200.0));
        bevel.setCopies(ValueParser.parseBevelPreset(this.parser.getAttribute("prst", "")));

        return bevel;
    }

    /// <summary>
    /// Reads generic rotation element
    /// </summary>
    private EffectTriple readRotation() {
        final EffectTriple rotationData = new EffectTriple();

        // Each missing lat, lon or rev attribute gives a zero angle.
        rotationData.setFirst(new Angle(this.parser.getDoubleAttribute("lat", 0.0)));
        rotationData.setSecond(new Angle(this.parser.getDoubleAttribute("lon", 0.0)));
        rotationData.setThird(new Angle(this.parser.getDoubleAttribute("rev", 0.0)));

        return rotationData;
    }

    /// <summary>
    /// Reads 3D anchor element
    /// </summary>
    private Vector3D readAnchor() {
        final Vector3D anchor = new Vector3D();

        // Missing x, y or z gives 0.0. The values are read with the theme context, like the other
        // coordinate reads here.
        anchor.setX(this.parser.readDoubleAttr("x", 0.0, this.themeContext));
        anchor.setY(this.parser.readDoubleAttr("y", 0.0, this.themeContext));
        anchor.setZ(this.parser.readDoubleAttr("z", 0.0, this.themeContext));

        return anchor;
    }

    /// <summary>
    /// Reads 3D "norm" or "up" element
    /// </summary>
    private Vector3D readNormal() {
        final Vector3D normal = new Vector3D();

        normal.setX(this.parser.readDoubleAttr("dx", 0.0, this.themeContext));
        normal.setY(this.parser.readDoubleAttr("dy", 0.0, this.themeContext));
        normal.setZ(this.parser.readDoubleAttr("dz", 0.0, this.themeContext));

        return normal;
    }

    private Scene3DReader(AbstractDocumentReader reader,
                          DocumentCompliance themeContext) {
        this.reader = reader;
        // This is the same XmlReader object that the static methods fetch, so both share one
        // cursor position.
        this.parser = reader.getNodeBuilder();
        this.themeContext = themeContext;
    }

    private AbstractDocumentReader reader;

    private XmlReader parser;

    private DocumentCompliance themeContext;

    /**
     * Each name's position is its case label above. For example, "rot" is 14 and "zoom" is 17.
     * Inserting, removing or reordering a name shifts every index after it and breaks those
     * switches.
     */
    private static final KeywordTable ELEMENT_NAMES = new KeywordTable(
            "backdrop",
            "camera",
            "lightRig",
            "extLst",
            "z",
            "extrusionH",
            "contourW",
            "prstMaterial",
            "bevelT",
            "bevelB",
            "extrusionClr",
            "contourClr",
            "dir",
            "rig",
            "rot",
            "fov",
            "prst",
            "zoom",
            "anchor",
            "norm",
            "up");
}
