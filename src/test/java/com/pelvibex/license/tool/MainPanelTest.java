/*
 * Writes one licence file with a forged signature into a temporary PELVIBEX_HOME, then builds the
 * licence panel on the Swing event thread. It checks that the panel's tree lists that file and
 * flags it invalid. The panel finds licences through the context class loader, so the test adds
 * the licences folder to that loader for the check and restores the previous loader afterwards.
 */
package com.pelvibex.license.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Assume;
import org.junit.Test;

public class MainPanelTest {

    @Test
    public void treeListsTheLicencesFolderAndMarksAForgedLicenceInvalid() throws Exception {
        // The panel creates real windows, so the test is skipped on a headless machine.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        File home = Files.createTempDirectory("pelvibex-home").toFile();
        final File licenses = new File(home, "licenses");
        licenses.mkdir();
        FileWriter out = new FileWriter(new File(licenses, "mq.lic"));
        out.write("Licensee=Test Customer\nType=Deployment\nProducts=(MQ;8;SCM,HA)\nCPU=unlimited\n"
                + "Bind to=anywhere\nExpiration=never\nSignature=302c0214aa\n");
        out.close();
        System.setProperty("PELVIBEX_HOME", home.getPath());
        // DEFAULT_PATH must resolve to the licenses folder under PELVIBEX_HOME before the panel is
        // built.
        assertEquals(licenses.getPath(), LMConstants.DEFAULT_PATH);

        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                try {
                    // licences are named by their file name, found on the class path
                    Thread.currentThread().setContextClassLoader(
                            new URLClassLoader(new URL[]{licenses.toURI().toURL()}, loader));
                    JDialog dialog = new JDialog();
                    MainPanel panel = new MainPanel(dialog);
                    // The root's first child is the single licence node, labelled by its file
                    // name.
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) panel.root.getChildAt(0);
                    assertEquals(1, panel.root.getChildCount());
                    assertEquals("mq.lic", node.toString());
                    assertTrue(panel.licDetails.containsKey("mq.lic"));

                    // Renders the node as the tree would, so its foreground colour can be checked.
                    Component c = panel.licenses.getCellRenderer().getTreeCellRendererComponent(
                            panel.licenses, node, false, false, false, 1, false);
                    // m_validLicenese holds the check result per node; the forged signature gives
                    // FALSE and the node is drawn red.
                    assertEquals(Boolean.FALSE, panel.m_validLicenese.get(node));
                    assertEquals(Color.RED, c.getForeground());
                    dialog.dispose();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    // Restoring the loader keeps the added folder out of later code on the event
                    // thread.
                    Thread.currentThread().setContextClassLoader(loader);
                }
            }
        });
    }
}
