/*
 * Parses a color state list resource from XML. createFromXml moves the parser to the root tag,
 * createFromXmlInner requires that tag to be <selector>, and inflate reads each direct <item>
 * child into a state spec and an alpha-scaled color. Item attributes are resolved through the
 * theme when one is given, otherwise through plain resources. The parser must start before the
 * root element, and reading stops at the selector's end tag or the document end.
 */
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

/**
 * Holds only static helpers; AppCompatResources.inflateColorStateList calls createFromXml.
 */
final class AppCompatColorStateListInflater {

    // Scales the alpha of the given color by the given factor
    private static int modulateColorAlpha(int color, float alpha)
    {
        // Scales the color's own alpha and rounds, e.g. alpha 255 with factor 0.5 gives 127.5,
        // rounded to 128, which ColorUtils.setAlphaComponent applies to the color.
        return ColorUtils.setAlphaComponent(color, Math.round(Color.alpha(color) * alpha));
    }

    // Inflates a ColorStateList from the first start tag of the parser
    public static ColorStateList createFromXml(Resources resources, XmlPullParser parser, Resources.Theme theme)
            throws IOException, XmlPullParserException
    {
        // The AttributeSet is a view over the parser itself, so it reports the attributes of
        // whatever tag the parser is on; inflate relies on this by reading attrs right after
        // landing on each <item>.
        AttributeSet attrs = Xml.asAttributeSet(parser);
        int type;
        // Skips everything up to the first START_TAG or END_DOCUMENT.
        do
            type = parser.next();
        while ((type != XmlPullParser.START_TAG) && (type != XmlPullParser.END_DOCUMENT));
        // Reaching END_DOCUMENT first means the document has no element at all.
        if (type != XmlPullParser.START_TAG)
            throw new XmlPullParserException("No start tag found");
        return createFromXmlInner(resources, parser, attrs, theme);
    }

    // Reads the <item> children of a <selector> into states and colors
    private static ColorStateList inflate( Resources resources,  XmlPullParser parser,  AttributeSet attrs,  Resources.Theme theme)
            throws IOException, XmlPullParserException
    {
        // Items count only exactly one level below the selector; with the selector at depth 1,
        // innerDepth is 2 and tags nested deeper are skipped.
        int innerDepth = parser.getDepth() + 1;
        // 20 is only the starting capacity; count, not the array length, tracks filled entries,
        // and the arrays are cut to count after the loop.
        int[][] stateSpecs = new int[20][];
        int[] colors = new int[stateSpecs.length];
        int count = 0;
        while (true)
        {
            int type = parser.next();
            if (type == XmlPullParser.END_DOCUMENT)
                break;
            int depth = parser.getDepth();
            // An END_TAG shallower than the item level closes the selector and ends the read.
            if ((depth < innerDepth) && (type == XmlPullParser.END_TAG))
                break;
            // Skips text, comments, tags nested inside an item, and any tag at item depth that is
            // not <item>.
            if ((type != XmlPullParser.START_TAG) || (depth > innerDepth) || (!parser.getName().equals("item")))
                continue;
            TypedArray attributes = obtainAttributes(resources, theme, attrs, android.support.v7.appcompat.R.styleable.ColorStateListItem);
            // An item without a color gets Color.MAGENTA.
            int color = attributes.getColor(android.support.v7.appcompat.R.styleable.ColorStateListItem_android_color, Color.MAGENTA);
            float alpha = 1.0F;
            // The android:alpha attribute takes priority over the app-namespace alpha; with
            // neither, the factor stays 1.0 and the color keeps its own alpha.
            if (attributes.hasValue(android.support.v7.appcompat.R.styleable.ColorStateListItem_android_alpha))
                alpha = attributes.getFloat(android.support.v7.appcompat.R.styleable.ColorStateListItem_android_alpha, 1.0F);
            else
                if (attributes.hasValue(android.support.v7.appcompat.R.styleable.ColorStateListItem_alpha))
                    alpha = attributes.getFloat(android.support.v7.appcompat.R.styleable.ColorStateListItem_alpha, 1.0F);
            // The TypedArray must not be read after recycle, so all values are taken first.
            attributes.recycle();
            int indexStates = 0;
            int attributeCount = attrs.getAttributeCount();
            // Sized for the worst case where every attribute is a state; color and alpha are
            // skipped below, so for color, state_pressed="true" and state_enabled="false" the
            // array has 3 slots and is trimmed to [pressed, -enabled].
            int[] stateSpec = new int[attributeCount];
            for (int k = 0; k < attributeCount; k++)
            {
                int attributeId = attrs.getAttributeNameResource(k);
                if ((attributeId != android.R.attr.color) && (attributeId != android.R.attr.alpha) && (attributeId != android.support.v7.appcompat.R.attr.alpha))
                {
                    // Any value that is not a boolean reads as false, so that state is stored
                    // negated.
                    boolean stateValue = attrs.getAttributeBooleanValue(k, false);
                    // states set to false are stored as negative ids
                    if (!stateValue)
                        attributeId = -attributeId;
                    stateSpec[indexStates] = attributeId;
                    indexStates++;
                }
            }
            stateSpec = StateSet.trimStateSet(stateSpec, indexStates);
            int newStateColor = modulateColorAlpha(color, alpha);
            // Both arrays are appended at index count, so color i always pairs with state spec i,
            // in the same order as the items in the XML.
            colors = GrowingArrayUtils.append(colors, count, newStateColor);
            stateSpecs = GrowingArrayUtils.append(stateSpecs, count, stateSpec);
            count++;
        }
        // A selector with no items gives count 0 and an empty ColorStateList.
        int[] colorList = new int[count];
        int[][] stateList = new int[count][];
        System.arraycopy(colors, 0, colorList, 0, count);
        System.arraycopy(stateSpecs, 0, stateList, 0, count);
        return new ColorStateList(stateList, colorList);
    }

    // Checks that the root tag is <selector> before reading its items
    private static ColorStateList createFromXmlInner(Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws IOException, XmlPullParserException
    {
        String str = parser.getName();
        // Any other root tag is rejected, and the message includes the parser position.
        if (!str.equals("selector"))
        {
            StringBuilder builder = new StringBuilder();
            builder.append(parser.getPositionDescription()).append(": invalid color state list tag ").append(str);
            throw new XmlPullParserException(builder.toString());
        }
        return inflate( resources,  parser,  attrs,  theme);
    }

    // Obtains the attributes themed when a theme is given
    private static TypedArray obtainAttributes(Resources resources, Resources.Theme theme, AttributeSet attrs, int[] styleable)
    {
        // Without a theme, theme attribute references in an item stay unresolved; with one, the
        // zero default style attribute and resource mean only the XML and the theme supply values.
        if (theme == null)
            return resources.obtainAttributes(attrs, styleable);
        return theme.obtainStyledAttributes(attrs, styleable, 0, 0);
    }
}
