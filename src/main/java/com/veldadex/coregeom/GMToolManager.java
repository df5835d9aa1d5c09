/*
 * Wraps the shared tool manager from the wrapper package in static helpers. loadTools reads the
 * raw resource text and passes it to that manager, and the returned result is stored in
 * areToolsLoaded. Later loads are skipped once that flag is true. allToolTypes copies the
 * wrapper's string vector into a Java list. toolInfoWithType turns a wrapper info object into a
 * GMToolInfo, deriving an id and icon names from the tool type.
 */
package com.veldadex.coregeom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import com.veldadex.coregeom.wrapper.Vectors;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * La clase maneja la información relacionada a las herramientas del juego.
 */
public class GMToolManager {
    /**
     * Carga todas las herramientas del juego.
     * <p>
     * La información de las herramientas es obtenida desde el recurso raw tool_infos.
     *
     * @param context Contexto
     */
    public static void loadTools(Context context) throws IOException {
        // Only a successful earlier load skips the work; a load that returned false leaves the
        // flag false, so the next call reads and parses again.
        if (areToolsLoaded)
            return;
        Resources res = context.getResources();

        // The resource is looked up by name at runtime; if it does not exist the identifier is 0
        // and openRawResource throws Resources.NotFoundException.
        @SuppressLint("DiscouragedApi")
        InputStream inputStream = res.openRawResource(
                res.getIdentifier("tool_infos", "raw", context.getPackageName())
        );

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder out = new StringBuilder();
        try {
            String line = reader.readLine();
            while (line != null) {
                // readLine drops line terminators, so each line, including the last, gets a '\n'
                // again before the text is parsed.
                out.append(line).append('\n');
                line = reader.readLine();
            }
        } finally {
            inputStream.close();
        }

        areToolsLoaded = com.veldadex.coregeom.wrapper.GMToolManager.sharedInstance()
                .loadToolsFromFileContent(out.toString());
    }

    /**
     * Devuelve todos los tipos de herramientas.
     *
     * @return Tipos de herramientas
     */
    public static ArrayList<String> allToolTypes(){
        Vectors tools = com.veldadex.coregeom.wrapper.GMToolManager.sharedInstance().getAllToolTypes();

        ArrayList<String> types = new ArrayList<>();
        for (int i = 0, n = (int)tools.size(); i < n; i++) {
            types.add(tools.get(i));
        }
        return types;
    }

    /**
     * Devuelve un objeto GMToolInfo con información acerca del tipo de herramienta.
     *
     * @param type Tipo de herramienta
     * @return Información acerca de la herramienta
     * @see com.veldadex.coregeom.GMToolInfo
     */
    public static GMToolInfo toolInfoWithType(String type){
        com.veldadex.coregeom.wrapper.GMToolInfo info = com.veldadex.coregeom.wrapper.GMToolManager.sharedInstance()
                .getToolInfo(type);

        GMToolInfo result = new GMToolInfo();
        result.toolType = info.getToolType();
        // Every "Tool" is replaced, then the text is lowercased; for example "MoveTool" becomes
        // "Move_tool" and then "move_tool".
        result.id = info.getToolType().replace("Tool", "_tool").toLowerCase(Locale.ENGLISH);
        result.title = info.getTitle();
        result.detailedDescription = info.getDetailedDescription();
        result.cost = (int)info.getCost();

        // An underscore goes before each capital letter, then the text is lowercased; for example
        // "MoveTool" gives "_move_tool" and icon "tool_move_tool_inactive". Locale.ENGLISH keeps
        // this result the same whatever the device locale is.
        String rawIconName = info.getToolType().replaceAll("([A-Z])", "_$1").toLowerCase(Locale.ENGLISH);
        result.icon = "tool" + rawIconName + "_inactive";
        result.highlightedIcon = "tool" + rawIconName + "_focus";
        result.selectedIcon = "tool" + rawIconName + "_active";

        return result;
    }

    /**
     * Devuelve si es que las herramientas fueron cargadas satisfactoriamente.
     */
    public static boolean areToolsLoaded;

}
