/*
 * Builds the CSS pipeline objects from one configuration: mode, flags, a default Color2, a strict
 * switch and a PropertyRegistry created from the mode. create wires a collector with a fresh
 * parser and rule factory. createContext assembles a CssStyleStack around the given rule sets, and
 * createReport builds a LayoutStack from a sized style stack. getInstance hands out one lazily
 * created mode-0 factory.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Collection;

import com.drarorel.tika.asp.words.internal.Color2;

final class StylesheetFactory {
    //region Construction

    StylesheetFactory() {
        this(0);
    }

    StylesheetFactory(int mode) {
        // Defaults are flags 0, Color2.EMPTY and strict off.
        this(mode, 0, Color2.EMPTY, false);
    }

    StylesheetFactory(int mode, int flags, Color2 defaultStyle, boolean strict) {
        this.mode = mode;
        this.flags = flags;
        // The registry is built once per factory and shared by every rule factory, validator and
        // style resolver created here.
        config = new PropertyRegistry(this.mode);
        this.defaultStyle = defaultStyle;
        this.strict = strict;
    }

    //endregion


    //region API

    final StylesheetCollector create(String path, ResourceLoader loader) {
        // Create the handler and the parser.
        RuleFactory creator = createHandler();
        CssParser parser = createLoader();

        // Create the collector.
        return new StylesheetCollector(path, loader, creator, parser);
    }

    //endregion

    //region Creators

    private static CssParser createLoader() {
        // Each call builds a new parser and lexer, so collectors and lookups do not share one.
        return new CssParser(new CssLexer());
    }

    private RuleFactory createHandler() {
        return new RuleFactory(new SelectorParser(), config);
    }

    private StyleLookup createResolver() {
        return new StyleLookup(createLoader(), createHandler());
    }

    final CssStyleStack createContext(Collection<RuleSet> styles) {
        // Apart from styles, mode and defaultStyle, every component is new per call, so two
        // contexts share only the registry and any styles passed to both.
        return new CssStyleStack(
                styles,
                createResolver(),
                createLimits(),
                new CascadeMap(),
                createValidator(),
                createSizing(),
                createStyleResolver(),
                mode,
                defaultStyle);
    }

    final DisplayUtil createBuilder() {
        return new DisplayUtil(this);
    }

    private PropertyValidator createValidator() {
        return new PropertyValidator(config);
    }

    private ComputedStyleResolver createStyleResolver() {
        // strict is passed as ComputedStyleResolver's skipFontSize, so a strict factory does not resolve
        // font-size ahead of the rest.
        return new ComputedStyleResolver(config, strict);
    }

    final PropertyRegistry getConfig() {
        return config;
    }

    static StylesheetFactory getInstance() {
        // The volatile field lets the unlocked first check see a fully built instance. The second
        // check inside the lock stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null)
                    instance = new StylesheetFactory(0);
            }
        }

        return instance;
    }

    private SizingPolicy createSizing() {
        return new SizingPolicy(flags);
    }

    private TableLayoutBuilder createPolicy() {
        // The 2 bit turns row overlap off: flags 3 gives 3 & 2 = 2, so allowRowOverlap is false,
        // while flags 1 gives 0, so it is true.
        boolean allowRowOverlap = (flags & 2) == 0;
        return new TableLayoutBuilder(mode, allowRowOverlap, strict);
    }

    private HtmlElementConverter createLimits() {
        return new HtmlElementConverter(mode, flags);
    }

    final LayoutStack createReport(
            ArrayList<RuleSet> rules,
            ArrayList<ResolvedPageRule> pageRules,
            String familyName,
            String sizeName,
            CssStyleStack sized,
            boolean lockFontSize) {
        // Each report gets its own DisplayUtil, RevisionLocaleTracker and ComputedStyleResolver, while
        // the registry stays shared.
        return new LayoutStack(
                rules,
                pageRules,
                familyName,
                sizeName,
                sized,
                new DisplayUtil(this),
                new RevisionLocaleTracker(),
                sized.getElementStyleSource(),
                createStyleResolver(),
                createPolicy(),
                lockFontSize);
    }

    //endregion

    //region Fields

    private int mode;
    private int flags;

    private PropertyRegistry config;

    private Color2 defaultStyle;

    private boolean strict;

    //endregion


    //region Singleton

    private volatile static StylesheetFactory instance;
    private static Object lock = new Object();

    //endregion

}
