/*
 * Reads the bundled XML resources for definitions, level hints, levels, level infos and localized
 * hints with a pull parser. It fills either a returned list or the collections of the passed
 * LevelManager and HintManager. Every method walks events with the same loop: it inspects the
 * current start or end tag, then advances once at the bottom. It fills an object during an
 * element's start tags and publishes it, replacing it with a fresh one, at the matching end tag.
 * I/O and XML errors are logged and end the walk, so anything stored before the error is kept. The
 * managers' collections are only added to here, never cleared.
 */
package com.veldadex.euclidea;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.veldadex.euclidea.managers.HintManager;
import com.veldadex.euclidea.managers.LevelManager;
import com.veldadex.euclidea.models.Definition;
import com.veldadex.euclidea.models.Hint;
import com.veldadex.euclidea.models.Level;
import com.veldadex.euclidea.models.LevelInfo;
import com.veldadex.euclidea.models.Pack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

public class LevelParser {

    private static final String TAG = LevelParser.class.getSimpleName();

    public static ArrayList<Definition> parseDefinitions(Resources resources) {
        XmlResourceParser parser = resources.getXml(R.xml.definitions);
        ArrayList<Definition> allDefinitions = new ArrayList<>();

        // One Definition is filled across the events of a desc element and handed off at its end
        // tag; terms that come before any desc are collected into the next definition that closes.
        Definition def = new Definition();
        try {
            while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {

                if(parser.getEventType() == XmlResourceParser.START_TAG) {
                    if (parser.getName().equals("desc")) {
                        def.descId = parser.getAttributeValue(null, "id");
                    } else if (parser.getName().equals("term")) {
                        // The inner next() moves onto the term's text, so the next() at the bottom
                        // of the loop steps past it; an empty term produces no text event and adds
                        // nothing.
                        if (parser.next() == XmlResourceParser.TEXT) {
                            String termId = parser.getText();
                            def.termIds.add(termId);
                        }
                    }
                }  else if (parser.getEventType() == XmlResourceParser.END_TAG) {
                    if (parser.getName().equals("desc")) {
                        // Stored and replaced at every desc end tag, so each desc yields exactly
                        // one list entry even when it has no terms.
                        allDefinitions.add(def);
                        def = new Definition();
                    }
                }

                parser.next();
            }
        } catch (IOException | XmlPullParserException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            parser.close();
        }
        // After a parse error the list holds only the definitions closed before it.
        return allDefinitions;
    }

    public static void parseHints(Resources resources, HintManager hintManager) {
        XmlResourceParser parser = resources.getXml(R.xml.level_hints);
        // The hint being filled is queued into hintsForLevel only when the next hint starts or the
        // level ends, so its seq children are read before it is stored.
        Hint hint = new Hint();
        String levelId = null;
        ArrayList<Hint> hintsForLevel = new ArrayList<>();
        try {
            // Counter for generated ids; it is reset at each level end, so numbering restarts at 1
            // for every level.
            int noId = 0;
            while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {

                if(parser.getEventType() == XmlResourceParser.START_TAG) {
                    if (parser.getName().equals("level")) {
                        levelId = parser.getAttributeValue(null, "id");
                    } else if (parser.getName().equals("hint")) {
                        // A fresh Hint from the start of parsing or from a level end has a null
                        // levelId, which keeps that empty object from being queued.
                        if(hint.levelId != null) {
                            hintsForLevel.add(hint);
                        }
                        hint = new Hint();
                        hint.levelId = levelId;
                        hint.hintType = parser.getAttributeValue(null, "type");
                        String hintId = parser.getAttributeValue(null, "id");
                        if(hintId == null) {
                            // Both branches pre-increment, so generated ids run 1, 2, … within a
                            // level; for type T in level L the first hint without an id becomes
                            // T_1_L.
                            hintId = hint.hintType + "_" + (noId != 0 ? ++noId : ++noId) + "_" + levelId;
                        }
                        hint.hintId = hintId;
                    } else if (parser.getName().equals("seq")) {
                        if (parser.next() == XmlResourceParser.TEXT) {
                            String seq = parser.getText();
                            int index = 0;
                            // Each character of the text becomes one tool id, in order, so the
                            // text abc yields a, b and c.
                            while (index < seq.length()) {
                                String toolId = seq.substring(index,index + 1);
                                hint.toolTypeSequence.add(toolId);
                                index++;
                            }
                        }
                    }
                }  else if (parser.getEventType() == XmlResourceParser.END_TAG) {
                    if (parser.getName().equals("level")) {
                        // The level's last hint is queued here, because no later hint start will
                        // queue it; a level without hints has none to queue.
                        if (hint.levelId != null) {
                            hintsForLevel.add(hint);
                        }

                        // A synthetic hint of type VStar with id VStar_<levelId> is always
                        // appended after the level's own hints.
                        Hint vStar = new Hint();
                        vStar.levelId = levelId;
                        vStar.hintType = "VStar";
                        vStar.hintId = vStar.hintType + "_" + vStar.levelId;
                        hintsForLevel.add(vStar);
                        hint = new Hint();

                        // The finished list is stored under the level id and a new list is
                        // started, so levels never share a list.
                        hintManager.hintsForAllLevels.put(levelId, hintsForLevel);
                        hintsForLevel = new ArrayList<>();
                        noId = 0;
                    }
                }

                parser.next();
            }
        } catch (IOException | XmlPullParserException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            parser.close();
        }
    }

    public static void parseLevels(Resources resources, LevelManager levelManager) {
        // pack and level are filled across their elements and published at their end tags; packId
        // is null outside a pack element.
        Pack pack = new Pack();
        Level level = new Level();
        String packId = null;
        XmlResourceParser parser = resources.getXml(R.xml.levels);
        try {
            while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {

                if(parser.getEventType() == XmlResourceParser.START_TAG) {
                    if (parser.getName().equals("pack")) {
                        packId = parser.getAttributeValue(null, "id");
                        pack.packId = packId;
                    } else if (parser.getName().equals("level")) {
                        level.levelId = parser.getAttributeValue(null, "id");
                        // Lowercases the first character, puts _ before a leading digit and before
                        // each uppercase letter, then lowercases everything. Example: Alpha1Beta
                        // becomes alpha1_beta, and 1Abc becomes _1_abc.
                        level.taskFileName = (level.levelId.substring(0, 1).toLowerCase(Locale.ENGLISH) +
                                level.levelId.substring(1))
                                .replaceAll("^([0-9])", "_$1")
                                .replaceAll("([A-Z])", "_$1")
                                .toLowerCase(Locale.ENGLISH);
                        String tutorial = parser.getAttributeValue(null, "tutorial");
                        // Only the exact, case-sensitive string true sets the flag; a missing or
                        // different value leaves it false.
                        level.isTutorial = (tutorial != null && tutorial.equals("true"));
                        String allowed = parser.getAttributeValue(null, "allowed");
                        // Always a non-null list; without the allowed attribute it stays empty,
                        // otherwise it holds the comma-separated entries as written, spaces
                        // included.
                        level.allowedToolTypes = new ArrayList<>();
                        if(allowed != null) {
                            level.allowedToolTypes.addAll(Arrays.asList(allowed.split(",")));
                        }
                        level.unlockedToolType = parser.getAttributeValue(null, "learned");
                    } else if (parser.getName().equals("reward")) {
                        String moves = parser.getAttributeValue(null, "moves");
                        // A missing moves attribute means a goal of 0; a present value goes
                        // through Integer.parseInt, whose NumberFormatException is outside this
                        // method's catch and reaches the caller.
                        if(moves == null) {
                            // 0 elementary moves
                            level.goalElementaryMoves = 0;
                        } else {
                            level.goalElementaryMoves = Integer.parseInt(moves);
                        }
                        // default: lines = moves
                        String lines = parser.getAttributeValue(null, "lines");
                        // lines defaults to the elementary goal, so reward moves=4 with no lines
                        // attribute sets both goals to 4.
                        level.goalLineMoves = (lines == null ? level.goalElementaryMoves : Integer.parseInt(lines));
                        String variants = parser.getAttributeValue(null, "variants");
                        if(variants == null) {
                            // no alternative solutions
                            level.variantsCount = 1;
                        } else {
                            level.variantsCount = Integer.parseInt(variants);
                            // setVariantsCount is called only when the attribute is present;
                            // without it variantsCount is 1.
                            level.setVariantsCount();
                        }
                    }
                }  else if (parser.getEventType() == XmlResourceParser.END_TAG) {
                    if (parser.getName().equals("level")) {
                        // A level that appears outside any pack is discarded: it is registered
                        // neither with the manager nor with a pack.
                        if(packId != null) {
                            levelManager.levelIds.add(level.levelId);
                            pack.levelIds.add(level.levelId);
                            levelManager.levels.put(level.levelId, level);
                        }
                        level = new Level();
                    } else if (parser.getName().equals("pack")) {
                        // The pack is registered at its end tag, after all its levels have been
                        // added, and packId is cleared so later levels outside a pack are dropped.
                        levelManager.packIds.add(pack.packId);
                        levelManager.packs.put(pack.packId, pack);
                        pack = new Pack();
                        packId = null;
                    }
                }

                parser.next();
            }
        } catch (IOException | XmlPullParserException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            parser.close();
        }
    }

    public static void parseLevelsInfo(Resources resources, LevelManager levelManager) {
        XmlResourceParser parser = resources.getXml(R.xml.level_infos);
        LevelInfo levelInfo = new LevelInfo();
        try {
            while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {

                if(parser.getEventType() == XmlResourceParser.START_TAG) {
                    // Each level is read entirely from the attributes of its start tag and stored
                    // immediately; its end tag is not used.
                    if (parser.getName().equals("level")) {
                        String levelId = parser.getAttributeValue(null, "id");
                        levelInfo.levelId = levelId;
                        levelInfo.title = parser.getAttributeValue(null, "title");
                        levelInfo.detailedDescription = parser.getAttributeValue(null, "description");
                        levelInfo.quoteText = parser.getAttributeValue(null, "quote");
                        levelInfo.quoteAuthor = parser.getAttributeValue(null, "quote_author");

                        // Without an id attribute both image names stay null.
                        if (levelId != null) {
                            // Same naming as taskFileName in parseLevels but without the
                            // leading-digit prefix: Alpha1Beta gives lvl_alpha1_beta_icon and
                            // lvl_alpha1_beta_detailed.
                            String baseName = levelId.substring(0, 1).toLowerCase(Locale.ENGLISH) +
                                    levelId.substring(1);
                            baseName =  baseName.replaceAll("([A-Z])", "_$1")
                                    .toLowerCase(Locale.ENGLISH);

                            String schematic = "lvl_" + baseName + "_icon";
                            levelInfo.schematicImageName = schematic;

                            String detailed = "lvl_" + baseName + "_detailed";
                            levelInfo.detailedImageName = detailed;
                        }

                        levelManager.levelInfos.put(parser.getAttributeValue(null, "id"), levelInfo);
                        levelInfo = new LevelInfo();
                    }
                }

                parser.next();
            }
        } catch (IOException | XmlPullParserException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            parser.close();
        }
    }

    public static void parseLocalizedHints(Resources resources, HintManager hintManager) {
        XmlResourceParser parser = resources.getXml(R.xml.localized_hints);
        Hint hint = new Hint();
        // False while inside the leading refs block, where ref elements define link text types; it
        // is set when refs closes, and every later ref belongs to the enclosing hint.
        boolean localized = false;
        try {
            while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {

                if(parser.getEventType() == XmlResourceParser.START_TAG) {
                    if (parser.getName().equals("hint")) {
                        hint.hintId = parser.getAttributeValue(null, "id");
                        hint.localizedFactTitle = parser.getAttributeValue(null, "title");
                    } else if (parser.getName().equals("ref")) {
                        if (localized) {
                            // Each ref inside a hint overwrites these fields, so only the last one
                            // is kept.
                            hint.localizedLinkFrom = parser.getAttributeValue(null, "id");
                            hint.localizedLink = parser.getAttributeValue(null, "link");
                        } else {
                            String textTypeId = parser.getAttributeValue(null, "id");
                            String localizedText = parser.getAttributeValue(null, "text");
                            hintManager.hintLinkTextTypes.put(textTypeId, localizedText);
                        }
                    }
                }  else if (parser.getEventType() == XmlResourceParser.END_TAG) {
                    if (parser.getName().equals("hint")) {
                        // Stored under the hint's id attribute; these objects carry only the
                        // localized fields and are separate from the Hint objects built by
                        // parseHints.
                        hintManager.localizedHints.put(hint.hintId, hint);
                        hint = new Hint();
                    } else if (parser.getName().equals("refs")) {
                        localized = true;
                    }
                }

                parser.next();
            }
        } catch (IOException | XmlPullParserException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            parser.close();
        }

    }
}
