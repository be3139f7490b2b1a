package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.CommonUtil;

/// <summary>
/// Represents additional transform which can be used to change an
/// existing color to another one.
/// </summary>
/// <remarks>
///     Represents additional transform which can be used to change an
///     existing color to another one by tinting its color channels.
/// </remarks>
final /* package */ class TintTransform extends ScalarValue {

    /// <summary>
    /// Creates default <see cref="TintTransform"/>.
    /// </summary>
    /// <remarks>
    ///     Creates default <see cref="TintTransform"/>.
    /// </remarks>
    public TintTransform() {
    }

    /// <summary>
    /// Create <see cref="TintTransform"/> with specified tint value.
    /// </summary>
    /// <remarks>
    ///     Create <see cref="TintTransform"/> with specified tint value.
    /// </remarks>
    public TintTransform(double value) {
        setValue(value);
    }

    /// <summary>
    /// Converts specified color.
    /// </summary>
    /// <remarks>
    ///     Converts specified color.
    /// </remarks>
    /// <param name="color">Color which should be converted.</param>
    /// <returns>Clone of <paramref name="color"/> which is converted.</returns>
    @Override
    public final Color2 convertText(Color2 color) {

        // The alpha is kept as it is. A new Color2 is returned and the input is not modified.
        int red = tintChannel(color.getRed());
        int green = tintChannel(color.getGreen());
        int blue = tintChannel(color.getBlue());

        return new Color2(color.getAlpha(), red, green, blue);
    }

    @Override
    public final int getLevel() {
        return 27;
    }

    private int tintChannel(int channel) {
        double value = CommonUtil.toUnitValue(channel);
        double tint = getValue();
        // A non-negative tint moves the channel toward 1: 0.5 with tint 0.4 gives 0.2 + 0.6 = 0.8.
        // A negative tint scales toward 0: 0.5 with tint -0.25 gives 0.375.
        if (tint >= 0.0)
            value = value * tint + (1.0 - tint);
        else
            value = value * (tint + 1.0);
        return CommonUtil.toChannelValue(value);
    }

    @Override
    protected final ScalarValue newInstance() {
        return new TintTransform();
    }

    @Override
    public final void writeAttribute(String prefix, XmlWriter writer) {
        writeValue("tint", prefix, getValue(), writer);
    }
}
