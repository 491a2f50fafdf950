/*
 * Extends JTextArea with editing actions, a tab size of 4 and current-line highlighting, set up
 * the same way by each constructor after the superclass has built the document. Making the area
 * read-only attaches a key listener for incremental search, and making it editable again detaches
 * it. When the area is added as the view of a scroll pane, it can install a LineGutter as the row
 * header and gives the pane a table-style border.
 */
package com.pelvibex.swing.text;

import com.pelvibex.swing.SwingUtil;
import com.pelvibex.swing.search.FindAction;
import com.pelvibex.swing.search.IncrementalSearchKeyListener;
import com.pelvibex.swing.search.TextComponentFindAction;
import com.pelvibex.swing.text.actions.AutoIndentAction;
import com.pelvibex.swing.text.actions.GotoAction;
import com.pelvibex.swing.text.actions.LeftIndentAction;
import com.pelvibex.swing.text.actions.RightIndentAction;
import com.pelvibex.swing.text.actions.SmartHomeAction;
import com.pelvibex.swing.text.actions.SmartHomeSelectAction;

import java.awt.Container;
import java.awt.event.KeyListener;

import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.UIResource;
import javax.swing.text.Caret;
import javax.swing.text.Document;

public class XTextArea extends JTextArea {
    /**
     * Client property key; setting it to Boolean.TRUE before the area is added to a scroll pane
     * requests a line number gutter.
     */
    public static final String SHOW_LINE_GUTTER = "SHOW_LINE_GUTTER";
    
    public XTextArea() {
        super();
        // The singleton actions and findAction are shared by all instances; only the
        // TextComponentFindAction built with false is created for each area.
        SwingUtil.installActions(this, new Action[]{
                GotoAction.SINGLETON,
                LeftIndentAction.SINGLETON,
                RightIndentAction.SINGLETON,
                AutoIndentAction.SINGLETON,
                SmartHomeAction.SINGLETON,
                SmartHomeSelectAction.SINGLETON,
                findAction,
                new TextComponentFindAction(false)
        });
        // Applies only to the document present after super(...); a document set later does not get
        // this tab size from the constructor.
        DocumentUtil.setTabSize(getDocument(), 4);
        CurrentLineHighlighter.install(this);
    }

    /**
     * Same setup as the no-argument constructor, applied after JTextArea adopts the given
     * document.
     */
    public XTextArea(Document doc) {
        super(doc);
        SwingUtil.installActions(this, new Action[]{
                GotoAction.SINGLETON,
                LeftIndentAction.SINGLETON,
                RightIndentAction.SINGLETON,
                AutoIndentAction.SINGLETON,
                SmartHomeAction.SINGLETON,
                SmartHomeSelectAction.SINGLETON,
                findAction,
                new TextComponentFindAction(false)
        });
        DocumentUtil.setTabSize(getDocument(), 4);
        CurrentLineHighlighter.install(this);
    }

    public XTextArea(Document doc, String text, int rows, int columns) {
        super(doc, text, rows, columns);
        SwingUtil.installActions(this, new Action[]{
                GotoAction.SINGLETON,
                LeftIndentAction.SINGLETON,
                RightIndentAction.SINGLETON,
                AutoIndentAction.SINGLETON,
                SmartHomeAction.SINGLETON,
                SmartHomeSelectAction.SINGLETON,
                findAction,
                new TextComponentFindAction(false)
        });
        DocumentUtil.setTabSize(getDocument(), 4);
        CurrentLineHighlighter.install(this);
    }

    public XTextArea(int rows, int columns) {
        super(rows, columns);
        SwingUtil.installActions(this, new Action[]{
                GotoAction.SINGLETON,
                LeftIndentAction.SINGLETON,
                RightIndentAction.SINGLETON,
                AutoIndentAction.SINGLETON,
                SmartHomeAction.SINGLETON,
                SmartHomeSelectAction.SINGLETON,
                findAction,
                new TextComponentFindAction(false)
        });
        DocumentUtil.setTabSize(getDocument(), 4);
        CurrentLineHighlighter.install(this);
    }

    public XTextArea(String text) {
        super(text);
        SwingUtil.installActions(this, new Action[]{
                GotoAction.SINGLETON,
                LeftIndentAction.SINGLETON,
                RightIndentAction.SINGLETON,
                AutoIndentAction.SINGLETON,
                SmartHomeAction.SINGLETON,
                SmartHomeSelectAction.SINGLETON,
                findAction,
                new TextComponentFindAction(false)
        });
        DocumentUtil.setTabSize(getDocument(), 4);
        CurrentLineHighlighter.install(this);
    }

    public XTextArea(String text, int rows, int columns) {
        super(text, rows, columns);
        SwingUtil.installActions(this, new Action[]{
                GotoAction.SINGLETON,
                LeftIndentAction.SINGLETON,
                RightIndentAction.SINGLETON,
                AutoIndentAction.SINGLETON,
                SmartHomeAction.SINGLETON,
                SmartHomeSelectAction.SINGLETON,
                findAction,
                new TextComponentFindAction(false)
        });
        DocumentUtil.setTabSize(getDocument(), 4);
        CurrentLineHighlighter.install(this);
    }

    /**
     * Toggles the incremental-search listener only when the editable state actually changes, so
     * repeated calls with the same value never add it twice. A new area starts editable, so the
     * listener is first attached by setEditable(false).
     */
    @Override
    public void setEditable(boolean b) {
        boolean b2 = isEditable();
        super.setEditable(b);
        if(b2 != b){
            if(b){
                removeKeyListener(incrementalSearchKeyListener);
            }
            else {
                addKeyListener(incrementalSearchKeyListener);
            }
        }
        // Shows the caret after every call, whether or not the area is editable.
        Caret caret = getCaret();
        if(caret != null){
            caret.setVisible(true);
        }
    }

    /**
     * Static, so one find action and one incremental-search listener serve every XTextArea; both
     * exist before any constructor reads findAction.
     */
    static FindAction findAction = new TextComponentFindAction(true);
    /**
     * findAction is declared first, so it is already set when this listener is built from it.
     */
    static KeyListener incrementalSearchKeyListener = new IncrementalSearchKeyListener(findAction);

    /**
     * Runs when the area joins a displayable hierarchy, the point at which an enclosing scroll
     * pane can be found.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        configureEnclosingScrollPane();
    }

    protected void configureEnclosingScrollPane() {
        Container p = getParent();
        if (p instanceof JViewport) {
            Container gp = p.getParent();
            if (gp instanceof JScrollPane) {
                JScrollPane scrollPane = (JScrollPane) gp;
                // Make certain we are the viewPort's view and not, for
                // example, the rowHeaderView of the scrollPane.
                JViewport viewport = scrollPane.getViewport();
                // Returns when the area is not the scroll pane's main view, for example when it is
                // the row or column header.
                if (viewport == null || viewport.getView() != this) {
                    return;
                }
                // The property is read only here, so changing it after the area is shown has no
                // effect until the area is added again, and each such pass installs a new gutter.
                if (Boolean.TRUE.equals(getClientProperty(SHOW_LINE_GUTTER)))
                    scrollPane.setRowHeaderView(new LineGutter(this));
                
                Border border = scrollPane.getBorder();
                // Replaces only a missing or look-and-feel-supplied border, leaving a border set
                // by the application.
                if (border == null || border instanceof UIResource) {
                    scrollPane.setBorder(UIManager.getBorder("Table.scrollPaneBorder"));
                }
            }
        }
    }
}
