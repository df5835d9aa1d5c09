/*
 * Checks what TestApp.init loads from the app's level and hint resources, and how LevelParser
 * treats unusual XML shapes. The first test reads fixed values from the bundled catalogue: pack
 * order, level succession and numbering, a tutorial's tools and task, move goals, titles,
 * definition terms, and hint ids and links. The second feeds small XML texts to LevelParser
 * through a Resources object whose getXml returns the given text for any id, then reads the result
 * back through the managers.
 */
package com.veldadex.euclidea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import com.veldadex.euclidea.managers.HintManager;
import com.veldadex.euclidea.managers.LevelManager;
import com.veldadex.euclidea.models.Hint;
import com.veldadex.euclidea.models.Level;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LevelCatalogueTest {

    @Test
    public void initAppReadsPacksLevelsInfosDefinitionsAndHints() {
        TestApp.init();
        LevelManager levels = LevelManager.getManager();
        // Packs come out in the order the resource lists them.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma", "Delta", "Eta", "Lambda"), levels.packIds);
        // Tutorial levels take part in succession: the level after PerpBisector is its tutorial.
        assertEquals("TPerpBisector", levels.nextLevelId("PerpBisector"));
        assertEquals("2.1", levels.numberLabelOfLevelWithId("Midpoint"));

        Level tutorial = levels.levelWithId("TEquilateral");
        assertTrue(tutorial.isTutorial);
        assertEquals(Arrays.asList("CircleTool", "LineTool", "PointTool"), tutorial.allowedToolTypes);
        assertTrue(tutorial.task.contains("constructions=4"));
        Level angle = levels.levelWithId("Angle60");
        // The three values read in order as elementary-move goal, line-move goal and variant
        // count.
        assertEquals(Arrays.asList(3, 3, 2), Arrays.asList(angle.goalElementaryMoves, angle.goalLineMoves, angle.variantsCount));
        assertTrue(angle.hasVStar);
        assertEquals("PBisectTool", levels.levelWithId("PerpBisector").unlockedToolType);
        assertEquals("Angle of 60°", levels.levelInfoWithId("Angle60").title);
        assertEquals("lvl_angle60_icon", levels.levelInfoWithId("Angle60").schematicImageName);
        assertEquals(Arrays.asList("angle", "ray"), levels.getDefinition("Angle60").termIds);

        HintManager hints = HintManager.getManager();
        // For this level the hint list runs Fact, then the numbered LSeq hint, with the VStar hint
        // last.
        assertEquals(Arrays.asList("Fact_Angle60", "LSeq_1_Angle60", "VStar_Angle60"), ids(hints.hintsForLevelId("Angle60")));
        assertEquals(Arrays.asList("O", "O", "I"), hints.hintForHintId("Angle60", "LSeq_1_Angle60").toolTypeSequence);
        assertEquals("https://en.wikipedia.org/wiki/Equilateral_triangle", hints.localizedHints.get("Fact_Angle60").localizedLink);
        assertEquals("Wikipedia", hints.hintLinkTextTypes.get("wiki"));
    }

    @Test
    public void levelWithoutRewardOrHintsAndLevelOutsideAPack() {
        TestApp.init();
        // Stray sits directly under packs, outside any pack; NoReward sits inside a pack and
        // carries no attributes at all.
        LevelParser.parseLevels(xml("<packs><level id='Stray'/><pack id='Extra'><level id='NoReward'/></pack></packs>"),
                LevelManager.getManager());
        Level level = LevelManager.getManager().levelWithId("NoReward");
        // With no attributes, a level gets goals of 0 and 0 and one variant.
        assertEquals(Arrays.asList(0, 0, 1), Arrays.asList(level.goalElementaryMoves, level.goalLineMoves, level.variantsCount));
        assertFalse(level.hasVStar);
        // Called with 0, 0 and 1 against goals of 0 and 0, the level grants stars B, L and E.
        assertEquals(new HashSet<>(Arrays.asList("B", "L", "E")), level.starsForSolutionWithElementaryMovesLineMoves(0, 0, 1));
        // A level outside every pack is never registered, so looking it up gives null.
        assertNull(LevelManager.getManager().levelWithId("Stray"));

        HintManager hints = HintManager.getManager();
        // Angle60 gets an empty level element; Midpoint gets two Seq hints with no id and a Draft
        // hint with its own id.
        LevelParser.parseHints(xml("<hints><level id='Angle60'></level>"
                + "<level id='Midpoint'><hint type='Seq'/><hint type='Draft' id='D'/><hint type='Seq'/></level></hints>"), hints);
        // Only the VStar hint is left, so the parse replaces the level's earlier hints while a
        // VStar hint is still added.
        assertEquals(Arrays.asList("VStar_Angle60"), ids(hints.hintsForLevelId("Angle60")));
        // Seq hints without an id are named by type, their count among Seq hints and the level id,
        // so the Draft hint between them does not shift the numbering; a given id is kept and
        // VStar comes last.
        assertEquals(Arrays.asList("Seq_1_Midpoint", "D", "Seq_2_Midpoint", "VStar_Midpoint"), ids(hints.hintsForLevelId("Midpoint")));
    }

    private static List<String> ids(List<Hint> hints) {
        List<String> ids = new ArrayList<>();
        for (Hint hint : hints) {
            ids.add(hint.hintId);
        }
        return ids;
    }

    /** The app's resources, with every XML resource read from text instead. */
    private static Resources xml(String text) {
        // Reuses the app's assets, display metrics and configuration so that every lookup other
        // than getXml behaves as usual.
        Resources app = RuntimeEnvironment.getApplication().getResources();
        return new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
            @Override
            public XmlResourceParser getXml(int id) {
                XmlPullParser parser = Xml.newPullParser();
                try {
                    // Each getXml call builds a fresh parser over the text, so repeated reads
                    // always start from the top.
                    parser.setInput(new StringReader(text));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                // Every XmlResourceParser method is forwarded to the XmlPullParser method of the
                // same name and parameters; close is answered with null because XmlPullParser has
                // no close to forward to.
                return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{XmlResourceParser.class}, (proxy, method, args) -> method.getName().equals("close")
                                ? null : XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(parser, args));
            }
        };
    }
}
