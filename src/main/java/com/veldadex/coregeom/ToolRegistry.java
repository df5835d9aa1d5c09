/*
 * Feeds tool definitions from an Android raw resource into the shared GMToolManager instance and
 * reads tool data back out of it. loadToolInfos must run first; after it, describeTool and
 * listToolNames query the same manager. The static loaded flag is the only state, shared across
 * all callers.
 */
package com.veldadex.coregeom;

import android.content.Context;
import android.content.res.Resources;

import com.veldadex.coregeom.wrapper.GMToolInfo;
import com.veldadex.coregeom.wrapper.GMToolManager;
import com.veldadex.coregeom.wrapper.Vectors;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class ToolRegistry {
    /**
     * Set only from the manager's load result, so a failed load leaves it false and a later call
     * retries.
     */
    static public boolean loaded = false;

    static public ToolDescriptor describeTool(String type) {
        GMToolInfo info = GMToolManager.sharedInstance().getToolInfo(type);

        ToolDescriptor res = new ToolDescriptor();
        res.type = info.getToolType();
        // A type "LineTool" gives "Line_tool", then "line_tool".
        res.resourceName = info.getToolType().replace("Tool", "_tool").toLowerCase(Locale.ENGLISH);
        res.title = info.getTitle();
        res.description = info.getDetailedDescription();
        res.cost = (int) info.getCost();

        // icon
        String icon = info.getToolType().replaceAll("([A-Z])", "_$1").toLowerCase(Locale.ENGLISH);
        // For "LineTool" the icon stem is "_line_tool", giving "tool_line_tool_inactive".
        res.inactiveIcon = "tool" + icon + "_inactive";
        res.focusIcon = "tool" + icon + "_focus";
        res.activeIcon = "tool" + icon + "_active";

        return res;
    }

    static public ArrayList<String> listToolNames() {
        Vectors toolTypes = GMToolManager.sharedInstance().getAllToolTypes();
        ArrayList<String> toolNames = new ArrayList<>();
        for (int i=0, size = (int)toolTypes.size(); i<size; ++i) toolNames.add(toolTypes.getElement(i));
        return toolNames;
    }

    static public void loadToolInfos(Context context) throws IOException{
        if (loaded) return;

        Resources res = context.getResources();
        InputStream is = res.openRawResource(res.getIdentifier("tool_infos", "raw", context.getPackageName()));

        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String str;
        StringBuilder file = new StringBuilder();

        // readLine drops line terminators, so each line is re-terminated with '\n'.
        while ((str = br.readLine()) != null) {
            file.append(str).append('\n');
        }

        loaded = GMToolManager.sharedInstance().loadToolsFromFileContent(file.toString());

        is.close();
    }
}
