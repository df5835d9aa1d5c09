package com.veldadex.coregeom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.veldadex.coregeom.wrapper.GMApplication;
import com.veldadex.coregeom.wrapper.GMGameControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GMToolManagerTest {
    @Test
    public void engineStartsAndLoadsToolsFromRawResource() throws Exception {
        System.loadLibrary("c++_shared");
        System.loadLibrary("coregeom");
        assertNotNull(GMGameControl.create(GMApplication.GMEuclidea, 1.0, 1.0));

        GMToolManager.loadTools(RuntimeEnvironment.getApplication());
        assertTrue(GMToolManager.areToolsLoaded);
        List<String> tools = GMToolManager.allToolTypes();
        assertEquals("HandTool", tools.get(0));
        assertTrue(tools.contains("LineTool"));

        GMToolInfo circle = GMToolManager.toolInfoWithType("CircleTool");
        assertEquals("circle_tool", circle.id);
        assertEquals("Circle", circle.title);
        assertEquals(1, circle.cost);
        assertEquals("tool_circle_tool_inactive", circle.icon);
    }
}
