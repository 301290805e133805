/*
 * Checks AppCompatColorStateListInflater and AppCompatResources under Robolectric against the
 * framework's own color state list loading. One test inflates a selector resource both ways and
 * compares the colors picked for two state arrays, then loads it and a drawable through
 * AppCompatResources. The other feeds in a drawable XML whose root is not <selector> and expects
 * the root check to reject it.
 */
package android.support.v7.b.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.support.v7.appcompat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class CompatResourcesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();

    @Test
    public void inflatedColorStateListMatchesTheFrameworkAndDrawablesLoad() throws Exception {
        int id = R.color.abc_hint_foreground_material_dark;
        ColorStateList inflated = AppCompatColorStateListInflater.createFromXml(res, res.getXml(id), context.getTheme());
        ColorStateList framework = context.getColorStateList(id);
        // Enabled plus pressed must select the same item in both lists; the empty state array is
        // matched item by item in order, so both lists must also agree on which item comes first.
        int[] pressed = { android.R.attr.state_enabled, android.R.attr.state_pressed };
        assertEquals(framework.getColorForState(pressed, 0), inflated.getColorForState(pressed, 0));
        assertEquals(framework.getColorForState(new int[0], 0), inflated.getColorForState(new int[0], 0));
        // Whether getColorStateList goes to the framework or through the cache and inflater
        // depends on the SDK level the test runs at.
        assertEquals(framework.getDefaultColor(), AppCompatResources.getColorStateList(context, id).getDefaultColor());
        assertNotNull(AppCompatResources.getDrawable(context, R.drawable.abc_ic_ab_back_material));
    }

    @Test
    public void aRootOtherThanSelectorIsRejected() throws Exception {
        try {
            // A null theme is accepted, but the root tag check throws before any attributes are
            // read.
            AppCompatColorStateListInflater.createFromXml(res, res.getXml(R.drawable.abc_btn_default_mtrl_shape), null);
            throw new AssertionError("inflated a drawable as a color state list");
        } catch (XmlPullParserException expected) {
            assertTrue(expected.getMessage().contains("invalid color state list tag"));
        }
    }
}
