/*
 * Drives the ouka reload command through the server's command dispatcher with a recording source
 * at two permission levels and checks the result code and the recorded lines. The level 4 source
 * must get result 1, a report line whose gun count matches WonderDefinitions after the reload, and
 * no line starting with [error]. The level 0 player source must get 0 and no line starting with
 * OUKA.
 */
package com.ralvivio.v1.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvivio.v1.RecordingSource;
import com.ralvivio.v1.wonder.data.WonderDefinitions;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 3: {@code /ouka reload} reloads the data packs and reports the Wonder guns in force, to operators only. */
class OukaRootCommandsTest {

    @Test
    void operatorReloadReportsGunsInForce() throws Exception {
        Host host = Host.get();
        RecordingSource op = new RecordingSource(host.server, null, 4);
        // The recorded lines are the failure message, so a failed dispatch shows what the command
        // printed.
        assertEquals(1, host.server.getCommands().performPrefixedCommand(op, "ouka reload"), op.lines.toString());
        // The count is read after the reload, so it is the count the report line must name.
        int guns = WonderDefinitions.guns().size();
        assertTrue(guns > 0, "no Wonder guns loaded from data/ouka/wonder");
        assertTrue(op.lines.contains("OUKA: Wonder definitions in force: " + guns + " gun(s)"), op.lines.toString());
        assertTrue(op.lines.stream().noneMatch(line -> line.startsWith("[error]")), op.lines.toString());
    }

    @Test
    void nonOperatorCannotReload() throws Exception {
        Host host = Host.get();
        RecordingSource player = new RecordingSource(host.server, host.player, 0);
        assertEquals(0, host.server.getCommands().performPrefixedCommand(player, "ouka reload"));
        assertTrue(player.lines.stream().noneMatch(line -> line.startsWith("OUKA")), player.lines.toString());
    }
}
