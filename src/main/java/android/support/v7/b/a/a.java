package android.support.v7.b.a;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class a {

    // Scales the alpha of the given color by the given factor
    private static int a(int color, float alpha)
    {
        // Scales the color's own alpha and rounds, e.g. alpha 255 with factor 0.5 gives 127.5,
        // rounded to 128, which ColorUtils.setAlphaComponent applies to the color.
        return ColorUtils.setAlphaComponent(color, Math.round(Color.alpha(color) * alpha));
    }

    // Inflates a ColorStateList from the first start tag of the parser
    public static ColorStateList a(Resources resources, XmlPullParser parser, Resources.Theme theme)
            throws IOException, XmlPullParserException
    {
        // The attribute set reads from the parser at its current position, so it follows every
        // later next() call and describes each <item> in turn.
        AttributeSet attrs = Xml.asAttributeSet(parser);
        int i;
        // Skips everything up to the first START_TAG (2) or END_DOCUMENT (1).
        do
            i = parser.next();
        while ((i != 2) && (i != 1));
        if (i != 2)
            throw new XmlPullParserException("No start tag found");
        return a(resources, parser, attrs, theme);
    }

    // Reads the <item> children of a <selector> into states and colors
    private static ColorStateList b( Resources resources,  XmlPullParser parser,  AttributeSet attrs,  Resources.Theme theme)
            throws IOException, XmlPullParserException
    {
        // Items must be direct children of the selector, one level deeper than it.
        int maxIndex = parser.getDepth() + 1;
         // Starting capacity only; the arrays can end up longer than the number of items read.
         int i = 20;
        int[][] stateSpecs = new int[i][];
        int[] colors = new int[stateSpecs.length];
        int count = 0;
        while (true)
        {
            int j = parser.next();
            if (j == 1)
                break;
            int curIndex = parser.getDepth();
            // An END_TAG (3) shallower than the item level closes the selector and ends the read.
            if ((curIndex < maxIndex) && (j == 3))
                break;
            // Ignores end tags, text, nested tags and any tag other than <item>.
            if ((j != 2) || (curIndex > maxIndex) || (!parser.getName().equals("item")))
                continue;
            TypedArray attributes = a(resources, theme, attrs, android.support.v7.appcompat.R.styleable.ColorStateListItem);
            int states = attributes.getColor(android.support.v7.appcompat.R.styleable.ColorStateListItem_android_color, -65281);
            // android:alpha takes precedence over the app alpha attribute; with neither, the color
            // keeps its own alpha.
            float stateJ = 1.0F;
            if (attributes.hasValue(android.support.v7.appcompat.R.styleable.ColorStateListItem_android_alpha))
                stateJ = attributes.getFloat(android.support.v7.appcompat.R.styleable.ColorStateListItem_android_alpha, 1.0F);
            else
                if (attributes.hasValue(android.support.v7.appcompat.R.styleable.ColorStateListItem_alpha))
                    stateJ = attributes.getFloat(android.support.v7.appcompat.R.styleable.ColorStateListItem_alpha, 1.0F);
            // Values are already copied out; the remaining reads go through the AttributeSet.
            attributes.recycle();
            int indexStates = 0;
            int attributeCount = attrs.getAttributeCount();
            int[] stateSpec = new int[attributeCount];
            for (int k = 0; k < attributeCount; k++)
            {
                int attributeId = attrs.getAttributeNameResource(k);
                // Color and alpha attributes are values; every other attribute is treated as a
                // state.
                if ((attributeId != android.R.attr.color) && (attributeId != android.R.attr.alpha) && (attributeId != android.support.v7.appcompat.R.attr.alpha))
                {
                    int n = indexStates + 1;
                    boolean stateValue = attrs.getAttributeBooleanValue(k, false);
                    // states set to false are stored as negative ids
                    if (!stateValue)
                        attributeId = -attributeId;
                    stateSpec[indexStates] = attributeId;
                    indexStates = n;
                }
            }
            stateSpec = StateSet.trimStateSet(stateSpec, indexStates);
            int newStateColor = a(states, stateJ);
            if ((count == 0) || (stateSpec.length != 0));
            colors = c.a(colors, count, newStateColor);
            stateSpecs = c.a(stateSpecs, count, stateSpec);
            count++;
        }
        // Copies only the first count entries, so the result holds exactly one state set and color
        // per item, in document order.
        int[] colorList = new int[count];
        int[][] stateList = new int[count][];
        System.arraycopy(colors, 0, colorList, 0, count);
        System.arraycopy(stateSpecs, 0, stateList, 0, count);
        return new ColorStateList(stateList, colorList);
    }

    // Checks that the root tag is <selector> before reading its items
    private static ColorStateList a(Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws IOException, XmlPullParserException
    {
        String str = parser.getName();
        // The root tag must be <selector>; otherwise the error names the parser position.
        if (!str.equals("selector"))
        {
            StringBuilder builder = new StringBuilder();
            builder.append(parser.getPositionDescription()).append(": invalid color state list tag ").append(str);
            throw new XmlPullParserException(builder.toString());
        }
        return b( resources,  parser,  attrs,  theme);
    }

    // Obtains the attributes themed when a theme is given
    private static TypedArray a(Resources resources, Resources.Theme theme, AttributeSet attrs, int[] styleable)
    {
        // Without a theme, attributes are read without theme resolution.
        if (theme == null)
            return resources.obtainAttributes(attrs, styleable);
        return theme.obtainStyledAttributes(attrs, styleable, 0, 0);
    }
}
