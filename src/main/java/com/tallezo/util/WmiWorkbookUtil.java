/*
 * Static helpers that tie open worksheet views, workbook explorer nodes and workbook clients
 * together. Several methods walk the views of every open worksheet frame and match them by their
 * explorer node's workbook name, and canCloseWorkbook combines that walk with a scan for video
 * players to decide whether a workbook may close. Image references are normalized to node ids:
 * attachImageIfRequiredReturnBoth writes an unknown image into the workbook and converts URIs to
 * ids, while fixImageReference rewrites a model attribute under write and update locks. Other
 * helpers build explorer icons from per-type and per-extension caches, hand out round-robin client
 * colors, and send library-path commands to the kernel, whose results reach the callback on the
 * Swing event thread.
 */
package com.tallezo.util;

import com.tallezo.client.KernelAdapter;
import com.tallezo.client.KernelEvent;
import com.tallezo.client.KernelProxy;
import com.tallezo.client.dag.DagUtil;
import com.tallezo.mathdoc.components.WmiToolBarButton;
import com.tallezo.mathdoc.exception.WmiFormatException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.font.WmiFontMetrics;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelLock;
import com.tallezo.mathdoc.view.WmiView;
import com.tallezo.mathdoc.view.WmiViewSearcher;
import com.tallezo.worksheet.application.WmiWorksheet;
import com.tallezo.worksheet.application.WmiWorksheetManager;
import com.tallezo.worksheet.components.WmiWorksheetFrameWindow;
import com.tallezo.worksheet.components.WmiWorksheetWindow;
import com.tallezo.worksheet.model.WmiImageAttributeSet;
import com.tallezo.worksheet.model.WmiImageModel;
import com.tallezo.worksheet.model.WmiWorksheetModel;
import com.tallezo.worksheet.model.WmiWorksheetTag;
import com.tallezo.worksheet.util.WmiTuple;
import com.tallezo.worksheet.view.WmiWorksheetView;
import com.tallezo.worksheet.view.embeddedcomponents.WmiECVideoPlayerView;
import com.tallezo.worksheet.workbook.commands.WmiGetWorkbookDatabase;
import com.tallezo.worksheet.workbook.commands.WmiGetWorkbookModelByURI;
import com.tallezo.worksheet.workbook.commands.WmiGetWorkbookModelChildren;
import com.tallezo.worksheet.workbook.commands.WmiGetWorkbookModelContentsByURI;
import com.tallezo.worksheet.workbook.commands.WmiGetWorkbookModelCount;
import com.tallezo.worksheet.workbook.commands.WmiWorkbookContainsURI;
import com.tallezo.worksheet.workbook.explorer.WmiExplorerNode;
import com.tallezo.worksheet.workbook.explorer.tree.WmiConfigurableTreeNodeModel.Mode;
import com.tallezo.worksheet.workbook.io.WmiWorkbookFormatter;
import com.tallezo.worksheet.workbook.jni.WmiWorkbookCallback;
import com.tallezo.worksheet.workbook.jni.WmiWorkbookClient;
import com.tallezo.worksheet.workbook.jni.WmiWorkbookClient.InstanceNotFoundException;
import com.tallezo.worksheet.workbook.jni.WmiWorkbookClient.WmiInstanceAlreadyExistsException;
import com.tallezo.worksheet.workbook.protocol.WorkbookModelProtocol.WorkbookModel.ModelType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileSystemView;

/**
 * Holds only static members, so the icon maps and the file chooser below are shared by every
 * caller for as long as the class is loaded.
 */
public class WmiWorkbookUtil
{
    /**
     * protocol to signify that a URI is relative to the current workbook for embedded components and attachments
     */
    public static final String WORKBOOK_URI_PROTOCOL_RELATIVE = "this://";
    /**
     * protocol used for fully-qualified URIs in a workbook for embedded components and attachments
     */
    public static final String WORKBOOK_URI_PROTOCOL_ABSOLUTE = "maple://";
    /**
     * Filled once by the static initializer with the bundled icon of each model type that has one;
     * a type without a resource has no entry, so lookups fall back to the caller's icon.
     */
    private static final Map<ModelType, Icon> modelTypeIcons = new HashMap<ModelType, Icon>();
    /**
     * Used only on the Mac, to ask the file chooser's UI which icon it shows for a file.
     */
    private static final JFileChooser ICON_FILE_CHOOSER = new JFileChooser();
    /**
     * Caches icons by extension, including the caller's icon stored after a failed lookup, so each
     * extension reaches the file system at most once.
     */
    private static final Map<String,Icon> iconMap = new HashMap<String,Icon>();
    
    static {
        if(modelTypeIcons != null && modelTypeIcons.isEmpty()) {
            for(ModelType t : ModelType.values()) {
                // The resource name drops the first six characters of the constant name, e.g.
                // MPLWB_WORKSHEET gives WORKSHEET.png; an image that cannot be loaded gives null
                // and the type is left out.
                ImageIcon ii = WmiToolBarButton.getImageIcon("com/tallezo/worksheet/workbook/explorer/resources", t.name().substring(6) + ".png");
                if(ii != null) {
                    modelTypeIcons.put(t, ii);
                }
            }
        }
    }
    
    /**
     * Gives each distinct client name a fixed pastel color, cycling through the eight entries in
     * order.
     */
    public static class WorkbookColorPicker {
        private static final List<Color> colors = new ArrayList<Color>();
        private static final Map<String,Color> clientMap = new HashMap<String,Color>();
        /**
         * Counts the distinct names seen so far; it only grows, and the modulo in getColor turns
         * it into a palette index.
         */
        private static int count = 0;
        static {
            colors.clear();
            colors.add(new Color(201, 255, 255));
            colors.add(new Color(255, 255, 201));
            colors.add(new Color(207, 255, 201));
            colors.add(new Color(255, 232, 201));
            colors.add(new Color(201, 222, 255));
            colors.add(new Color(201, 201, 201));
            colors.add(new Color(216, 201, 255));
            colors.add(new Color(255, 201, 201));
            
        }
        public static Color getColor(final String clientName) {
            if(!clientMap.containsKey(clientName)) {
                // Example: the ninth new client gets index 8 % 8 = 0, the same color as the first.
                // A repeated name keeps its first color because its entry is never replaced.
                clientMap.put(clientName, colors.get(count % colors.size()));
                count++;
            }
            
            return clientMap.get(clientName);
        }
    }
    
    /**
     * Gets the views which are open and displaying documents in the given workbook
     * @param workbookName The name of the workbook
     * @return The relevant views
     */
    public static List<WmiWorksheetView> getViewsForWorkbook(final String workbookName) {
        
        // An empty list is returned instead of null, so callers such as canCloseWorkbook can test
        // isEmpty directly.
        final List<WmiWorksheetView> views = new ArrayList<WmiWorksheetView>();
        
        if(workbookName == null) {
            return views;
        }
        // for all open windows, see if the view belongs to the given workbook
        for (WmiWorksheetWindow window : WmiWorksheet.getInstance().getWorksheetManager()
                .getOpenWindowList(0)) {
            
            final JFrame frame = window.getFrameWindow();
            // Windows whose frame is not a worksheet frame have no views to check and are skipped.
            if (frame instanceof WmiWorksheetFrameWindow) {
                final WmiWorksheetFrameWindow worksheetFrame = (WmiWorksheetFrameWindow) frame;
                final Iterator<WmiWorksheetView> views_it = worksheetFrame.getViewIterator();
                while (views_it.hasNext()) {
                    final WmiWorksheetView view = views_it.next();
                    // Views not tied to any workbook have no explorer node and are never included.
                    if(view.getExplorerNode() != null) {
                        if (workbookName.equals(view.getExplorerNode().getWorkbookName())) {
                            views.add(view);
                        }
                    }
                }
            }
        }
        
        return views;
    }
    
    /**
     * Adds views to the list that are part of the workbook this view belongs to. This is determined based on whether we can find an explorer node with the same workbook name.
     * The returned list [should] have the view that was passed in as it's first element.
     */
    public static List<WmiWorksheetView> getViewsForWorkbook(final WmiWorksheetView view) {
        List<WmiWorksheetView> views = new ArrayList<WmiWorksheetView>();
        
        WmiExplorerNode node = view.getExplorerNode();
        // A view outside any workbook yields a list that holds only itself.
        if(node == null) {
            views.add(view);
        } else {
            views = getViewsForWorkbook(node.getWorkbookName());
            // When the view is not among the workbook's open views it is not added, so the first
            // element is then simply the first match found.
            if(views.contains(view)) {
                views.remove(view);
                views.add(0, view); // make sure the document that initialized this is first in the list
            }
        }
        
        return views;
    }

    /**
     * Returns null for a null or empty list instead of throwing.
     */
    public static WmiWorksheetView getFirstView(List<WmiWorksheetView> views) {
        if(views != null && !views.isEmpty()) {
            return views.get(0);
        }
        return null;
    }

    public static boolean hasMultipleDocuments(WmiWorksheetView view) {
        if(view != null && view.getExplorerNode() != null) {
            // Resolves the workbook through its root node and its client; a missing root or client
            // makes the view count as a single document.
            WmiExplorerNode root = WmiExplorerNode.nodeFactory(view.getExplorerNode().getWorkbookName(), ModelType.MPLWB_ROOT);
            if (root == null)
                return false;
            long count;
            try {
                count = getDocumentCount(WmiWorkbookClient.getInstance(root.getWorkbookName()).getName());
            } catch (InstanceNotFoundException e) {
                return false;
            }
            // Only worksheets are counted, so a workbook with one worksheet and many attachments
            // still gives false.
            return count > 1;
        }
        return false;
    }

    private static long getDocumentCount(String workbookName) {
        // counts only the worksheet documents of the workbook
        return (Integer)new WmiGetWorkbookModelCount(workbookName, ModelType.MPLWB_WORKSHEET).execute();
    }
    
    /**
     * A plain case-sensitive suffix test on the absolute path: type "mw" matches both a.mw and
     * notamw, so a caller that wants an extension must pass the dot.
     */
    public static boolean isFileType(File f, String type) {
        return f.getAbsolutePath().endsWith(type);
    }

    /**
     * Depth-first search that compares ids, so a node matches itself and two node objects with the
     * same id count as equal; it stops at the first hit.
     */
    private static boolean hasDescendant(WmiExplorerNode root, WmiExplorerNode query) {
        if (root.getId() == query.getId()) {
            return true;
        }
        for (WmiExplorerNode child : root.getChildren()) {
            if (hasDescendant(child, query)) {
                return true;
            }
        }
        return false;
    }

    public static List<WmiExplorerNode> getDocuments(WmiExplorerNode node) {
        List<WmiExplorerNode> documents = new ArrayList<WmiExplorerNode>();
        // Starts the recursion with a fresh list, which the helper fills and returns.
        return getDocuments(node, documents);
    }

    @SuppressWarnings("unchecked")
    private static List<WmiExplorerNode> getDocuments(WmiExplorerNode node, List<WmiExplorerNode> documents) {
        // Children come from the workbook in browser mode with an empty filter; the same list is
        // passed down every recursive call, so documents appear in depth-first order.
        List<WmiExplorerNode> children = (List<WmiExplorerNode>)new WmiGetWorkbookModelChildren(
                    node.getWorkbookName(), node, Mode.BROWSER, "", null, null).execute(); 
        for(WmiExplorerNode child : children) {
            // Containers recurse and worksheets are collected; attachments and every other type
            // are ignored.
            switch (child.getModelType()) {
            case MPLWB_WORKBOOK:
            case MPLWB_ROOT:
            case MPLWB_FOLDER:
                getDocuments(child, documents);
                break;
            case MPLWB_WORKSHEET:
                documents.add(child);
            default:
                break;
            }
        }
        return documents;
    }
    
    /**
     * Searches the children of the root of =node='s workbook for the first one that contains
     * =node= as a descendant (or is =node= itself).
     * @param node the node to look for
     * @return the matching child of the root, or null if there is none
     */
    public static WmiExplorerNode getWorkbookFromChild(WmiExplorerNode node) {
        
        // Only direct children of the root are returned, even when node sits several folders deep;
        // the result is null when the root cannot be built or no child contains the node.
        WmiExplorerNode root = WmiExplorerNode.nodeFactory(node.getWorkbookName(), ModelType.MPLWB_ROOT);
        if (root != null) {
            for (WmiExplorerNode child : root.getChildren(null, "")) {
                if(hasDescendant(child, node)) {
                    return child;
                }
            }
        }
        return null;
    }
    
    /**
     * This is intended for attaching images to a document in the right place of the attributes.
     * This ensures that an image being attached via drag & drop or copy paste is on the proper attributes field.
     * 
     * Here are the steps:
     * 1. determine if the URI exists in the workbook of the document
     * 2. if not, create a temporary image model, attach it this workbook, and return the reference from the workbook
     * 3. if so, do nothing, return the URI
     * 
     * A workbook URI is converted to the id of the node it refers to, where possible.
     * @param document | not null
     * @param imageData | possibly null, used to search file contents if the image is not in a workbook
     * @param serializedUri | possibly null
     * @param imageName | possibly null
     * @return the reference of the image
     */
    public static String attachImageIfRequired(final WmiMathDocumentModel document, byte[] imageData, String serializedUri, final String imageName) throws WmiNoWriteAccessException {
        // Drops the image bytes and returns only the reference.
        return attachImageIfRequiredReturnBoth(document, imageData, serializedUri, imageName).getFirst();
    }
    
    /**
     * Returns the final reference first and the image bytes second; the bytes are those passed in,
     * or those read from the workbook or from the file the URI names.
     */
    public static WmiTuple<String,byte[]> attachImageIfRequiredReturnBoth(final WmiMathDocumentModel document, byte[] imageData, String serializedUri, final String imageName) throws WmiNoWriteAccessException {
        final WmiExplorerNode node = document.getExplorerNode();
        // Stays null for a document with no explorer node, and the lookups below are then made
        // with a null workbook name.
        String workbookName = null;
        if(node != null) {
            workbookName = node.getWorkbookName();
        }

        WmiWorkbookClient workbookClient = null;
        try {
            workbookClient = WmiWorkbookClient.getInstance(workbookName);
        } catch (InstanceNotFoundException e1) {
            // unexpected
        }
        boolean foundNode = false;
        if(workbookClient != null && serializedUri != null && (serializedUri.startsWith(WORKBOOK_URI_PROTOCOL_ABSOLUTE) || serializedUri.startsWith(WORKBOOK_URI_PROTOCOL_RELATIVE))) {
            foundNode = (Boolean)new WmiWorkbookContainsURI(workbookClient, serializedUri).execute();
        }

        // With no bytes supplied, a URI already in the workbook lets its stored contents serve as
        // the image data; a null result leaves imageData null.
        if(imageData == null && foundNode &&  workbookClient != null) {
            byte[] data = (byte[])new WmiGetWorkbookModelContentsByURI(workbookClient.getName(), serializedUri).execute();
            if(data != null) {
                imageData = data;
            }
        } else if(imageData == null) {
            boolean createdWorkbookHere = false;
            WmiWorkbookClient instance = workbookClient;
            // without a workbook for the document, use a temporary workbook here
            String name = "__Temp_Workbook__";
            File absoluteFile = WmiWorkbookClient.getWorkbookFileForURI(serializedUri);
            if(absoluteFile != null && absoluteFile.exists()) {
                // A document with its own client reads through it; only without one is the shared
                // temporary workbook opened, or reused when an instance of that name already
                // exists.
                if(workbookClient == null) {
                    try {
                        instance = WmiWorkbookClient.newInstance(name);
                        createdWorkbookHere = true;
                    } catch (WmiInstanceAlreadyExistsException e) {
                        try {
                            instance = WmiWorkbookClient.getInstance(name);
                        } catch (InstanceNotFoundException e1) {
                            WmiConsoleLog.error("Workbook instance could not be found");
                        }
                    }
                }
                if(instance != null) {
                    if(instance.getName() != null) {
                        byte[] data = (byte[])new WmiGetWorkbookModelContentsByURI(instance.getName(), serializedUri).execute();
                        if(data != null) {
                            imageData = data;
                        }
                    }
                    // Only a workbook opened in this call is closed, so a reused temporary
                    // instance or the document's own client stays open.
                    if(createdWorkbookHere) {
                        instance.close();
                    }
                }
            }
        }

        // the URI is not in the workbook: write the image into it and take the reference it gets there
        if(!foundNode) {
            // The bytes and name become the image model's attributes; imageData may still be null
            // here when no source was found.
            WmiImageModel imageModel = new WmiImageModel(document);
            WmiImageAttributeSet attrs = new WmiImageAttributeSet();
            attrs.addAttribute("image", imageData);
            attrs.addAttribute("name", imageName);
            imageModel.addAttributes(attrs);
            
            // If the read lock is not granted, formatting is skipped and serializedUri keeps its
            // incoming value.
            if(WmiModelLock.readLock(imageModel, true)) {
                try {
                    WmiWorkbookFormatter formatter = new WmiWorkbookFormatter();
                    try {
                        // The formatted text in the StringWriter is thrown away; what is used is
                        // the reference attribute read back afterwards.
                        formatter.format(new StringWriter(), imageModel);
                    } catch (WmiFormatException e) {
                        WmiConsoleLog.error("Error while writing image to workbook");
                    }
                    
                    Object ref = imageModel.getAttributesForRead().getAttribute("reference");
                    // A missing reference makes the returned reference null, which also skips the
                    // id conversion below.
                    if(ref == null) {
                        serializedUri = null;
                    } else {
                        serializedUri = ref.toString();
                    }
                } catch (WmiNoReadAccessException e) {
                    WmiConsoleLog.error("Could not read attributes from image model");
                } finally {
                    WmiModelLock.readUnlock(imageModel);
                }
            }
        }
        try {
            // A reference that parses as a long is already a node id and is returned as it is; a
            // null reference skips the check.
            if(serializedUri != null) {
                // already a node id if this parses
                Long.parseLong(serializedUri);
            }
        } catch (NumberFormatException e) {
            // If EC specifies imageReference as a URI: maple://anything, then we gotsa convert it here:
            WmiExplorerNode uriNode = (WmiExplorerNode)new WmiGetWorkbookModelByURI(workbookName, serializedUri).execute();
            if(uriNode != null) {
                serializedUri = Long.toString(uriNode.getId());
            }
        }
        return new WmiTuple<String, byte[]>(serializedUri, imageData);
    }
    
    /**
     * Returns the caller's icon unless a better one is found for the model type. For attachments
     * extension is a file extension, but for workbooks its first character is drawn as a label.
     */
    public static Icon getIconForExtension(ModelType type, String extension, Color clientColor, Icon icon) {

        switch(type) {
        case MPLWB_WORKSHEET:
            // Worksheets fall through to the attachment case with the .mw extension, so they get
            // the system icon of that file type.
            extension = ".mw";
        case MPLWB_ATTACHMENT:
            // A null or empty extension keeps the caller's icon.
            if(extension == null || extension.isEmpty()) {
            } else if(iconMap != null && iconMap.containsKey(extension)) {
                icon = iconMap.get(extension);
            } else {
                try {
                    // create temporary file so that we can pick the icon based on the system's file association
                    File f = File.createTempFile("temp", extension);
                    f.deleteOnExit();
                    
                    if(RuntimePlatform.isMac()) {
                        icon = ICON_FILE_CHOOSER.getUI().getFileView(ICON_FILE_CHOOSER).getIcon(f);
                    } else {
                        icon = FileSystemView.getFileSystemView().getSystemIcon(f);
                    }
                } catch (IOException e) {
                    WmiConsoleLog.debug("Could not create temporary file, unable to load icon.");
                }
                // The result is cached even when it is still the caller's icon after an
                // IOException, so later calls for this extension reuse it.
                if(iconMap != null) {
                    iconMap.put(extension, icon);
                }
            }
            break;
        // Folders keep the caller's icon.
        case MPLWB_FOLDER:
            break;
        case MPLWB_WORKBOOK:
            if(modelTypeIcons.containsKey(type)) {
                icon = modelTypeIcons.get(type);
            }
            // Without a type icon the caller's icon sets the size, so it must not be null here;
            // the new image starts fully transparent.
            BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
            // A label longer than one character is reduced to its first letter, centered on the
            // canvas: with width 16 and a text width of 8, x is 8 - 4 = 4, and the baseline sits
            // one font descent below the middle.
            if(extension != null && extension.length() > 1) {
                Graphics2D g = (Graphics2D)image.getGraphics();
                String name = extension.substring(0, 1);

                Font font = new Font("Helvetica", Font.BOLD, 14);
                WmiFontMetrics.setRenderingHints(g);
                g.setFont(font);
                
                int width = icon.getIconWidth();
                int height = icon.getIconHeight();
                int halfTextWidth = g.getFontMetrics().stringWidth(name) / 2;
                int descent = g.getFontMetrics().getDescent();

                g.drawString(name, (width/2) - halfTextWidth, (height/2) + descent);
            } else {
                // Otherwise the base icon itself is painted, to be tinted next.
                icon.paintIcon(new JPanel(), image.getGraphics(), 0, 0);
            }
            
            // Every drawn pixel is recolored to the client color darkened twice, keeping its own
            // alpha.
            Image circleColoredImage = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(image.getSource(), new ColorFilter(clientColor.darker().darker())));
            
            // The circle behind the glyph uses the undarkened client color, so clientColor must
            // not be null in this case.
            icon = new CircleIcon(circleColoredImage, clientColor);
            break;

        default:
            // Any other type takes its bundled icon, or keeps the caller's icon when none was
            // loaded.
            if(modelTypeIcons.containsKey(type)) {
                icon = modelTypeIcons.get(type);
            }
            break;
        }
        return icon;
    }
    
    public static void tellKernelWorkbookOpened(final String workbookName, final WmiModel model) {
        // Asks the kernel to add the workbook's database path as a library reference; the callback
        // ignores the result.
        tellKernel("_UIUtils:-wbAddLibRef( \"%1s\" );", workbookName, model, new WmiWorkbookCallback<Boolean>() {
            public void onResult(Boolean result) {
            } // the result is ignored
        });
    }

    public static void tellKernelWorkbookClosed(final String workbookName, final WmiModel model) {
        // Asks the kernel to remove the workbook's database path as a library reference; the
        // result is ignored as well.
        tellKernel("_UIUtils:-wbRemoveLibRef( \"%1s\" );", workbookName, model, new WmiWorkbookCallback<Boolean>() {
            public void onResult(Boolean result) {
            }
        });
    }

    private static void tellKernel(String command, final String workbookName,
                            WmiModel model, final WmiWorkbookCallback<Boolean> callback) {
        // Only worksheet models are handled, and their kernel id picks the kernel; for any other
        // model nothing is sent and the callback never runs.
        if(model instanceof WmiWorksheetModel) {
            final int id = ((WmiWorksheetModel)model).getKernelID();
            
            // The database path replaces %1s in the command. Backslashes are doubled before quotes
            // are escaped, so the backslash added for a quote is not doubled again: C:\a"b becomes
            // C:\\a\"b.
            String db = (String)new WmiGetWorkbookDatabase(workbookName).execute();
            
            // escape the path for use inside a Maple string
            db = db.replace("\\", "\\\\").replace("\"", "\\\"");
            
            try {
                // A malformed format string raises IllegalFormatException, which is logged, and
                // nothing is sent.
                command = String.format(command, db);
                KernelProxy.getInstance().internalEvaluate(id, new KernelAdapter() {
                    @Override
                    public boolean processWorkbook(KernelEvent event) {
                        // Workbook requests from the kernel during this evaluation are answered
                        // with a true value.
                        event.setResponseAsDag(DagUtil.createBooleanDag(true));
                        return true;
                    }

                    @Override
                    public boolean processError(KernelEvent kernelEvent) {

                        // Results are handed to the callback on the Swing event thread, not on the
                        // kernel's thread.
                        SwingUtilities.invokeLater(new Runnable(){
                            public void run() {
                                callback.onResult(false);
                            }
                        });
                        return true;
                    }

                    @Override
                    public boolean processComputationStateChange(KernelEvent event) {
                        // Success is reported only when the evaluation-end state arrives.
                        if ("EVALEND".equals(event.getStreamName())) {
                            SwingUtilities.invokeLater(new Runnable(){
                                public void run() {
                                    callback.onResult(true);
                                }
                            });
                        }
                        return true;
                    }
                }, command);

            } catch (IllegalFormatException e) {
                WmiConsoleLog.debug("Error formatting arguments to command: " + command);
            }
        }
    }

    /**
     * Returns the matching view after making it active in its frame and activating that window, or
     * null when no open view shows that node of that workbook.
     */
    public static WmiWorksheetView makeViewActiveInWorkbook(final long explorerNodeId,
            String workbookName) {
        final WmiWorksheetManager manager = WmiWorksheet.getInstance().getWorksheetManager();
        WmiWorksheetView ret = null;
        
        // for all open windows, look for the view showing the given node of the workbook
        for (WmiWorksheetWindow window : manager.getOpenWindowList(0)) {
            final JFrame frame = window.getFrameWindow();
            if (frame instanceof WmiWorksheetFrameWindow) {
                final WmiWorksheetFrameWindow worksheetFrame = (WmiWorksheetFrameWindow) frame;
                final Iterator<WmiWorksheetView> views_it = worksheetFrame.getViewIterator();
                // Reset for each window and after each non-matching view, so ret is non-null only
                // when the loop broke on a match.
                ret = null;
                while (views_it.hasNext()) {
                    ret = views_it.next();
                    if (ret != null && ret.getExplorerNode() != null && ret.getExplorerNode().getWorkbookName() != null) {
                        if (ret.getExplorerNode().getWorkbookName().equals(workbookName) && ret.getExplorerNode().getId() == explorerNodeId) {
                            worksheetFrame.setActiveView(ret);
                            break;
                        }
                    }
                    ret = null;
                }
                if (ret != null) {
                    manager.activateWindow(window);
                    return ret;
                }
            }
        }
        return ret;
    }

    /**
     * Replaces the value of model.attributeName with the NodeId of the image at uri.
     * 
     * @param model   the Model with the attribute to changed
     * @param uri     the uri of the image
     * @param attributeName  the name of the attribute to change
     */
    public static void fixImageReference(WmiModel model, String uri, String attributeName) {
        try
        {
            // A uri that already parses as a long is a node id, and nothing changes. A null uri
            // also throws NumberFormatException, but then changes nothing because it cannot be
            // found.
            Long.parseLong(uri);
        } catch (NumberFormatException e)
        {
            // If EC specifies imageReference as a URI: maple://anything, then we gotsa convert it here:
            WmiMathDocumentModel doc = model.getDocument();
            if(doc != null) {
                WmiExplorerNode explorerNode = doc.getExplorerNode();
                if(explorerNode != null) {
                    String workbookName = explorerNode.getWorkbookName();
                    WmiWorkbookClient workbookClient = null;
                    try {
                        workbookClient = WmiWorkbookClient.getInstance(workbookName);
                    } catch (InstanceNotFoundException e1) {
                    }

                    boolean foundNode = false;
                    if (workbookClient != null && uri != null && (uri.startsWith(WORKBOOK_URI_PROTOCOL_ABSOLUTE) || uri.startsWith(WORKBOOK_URI_PROTOCOL_RELATIVE))) {
                        foundNode = (Boolean) new WmiWorkbookContainsURI(workbookClient, uri).execute();
                    }
                    if (foundNode) {
                        // At this point we know that this uri was used in the workbook so lets derive a nodeId from it:
                        WmiExplorerNode node = (WmiExplorerNode) new WmiGetWorkbookModelByURI(workbookName, uri).execute();
                        if(node != null) {
                            final String nodeId = Long.toString(node.getId());
                            // and replace the uri with the nodeId:
                            if(WmiModelLock.writeLock(model, true))
                            {
                                try
                                {
                                    // The write lock guards the attribute change, and the nested
                                    // update lock lets update(null) notify the views of it; if
                                    // either lock is refused, that step is skipped.
                                    model.addAttribute(attributeName, nodeId);
                                    if(WmiModelLock.updateLock(model, true)) {
                                        // now we also have to tell view we changed things
                                        try
                                        {
                                            model.update(null);
                                        } catch (WmiNoUpdateAccessException e1)
                                        {
                                            // unexpected, can't do anything
                                            WmiConsoleLog.error("could not obtain update lock for model");
                                        } finally {
                                            WmiModelLock.updateUnlock(model);
                                        }
                                    }
                                } catch (WmiNoWriteAccessException e1)
                                {
                                    WmiConsoleLog.error("could not obtain write lock for model");
                                } finally
                                {
                                    WmiModelLock.writeUnlock(model);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Draws the image over a filled circle: a darker outer disk with a client-colored disk inset
     * by one pixel forms a one-pixel ring.
     */
    public static class CircleIcon extends ImageIcon {

        private static final long serialVersionUID = 1L;
        private final Color color;
        public CircleIcon(Image img, Color color) {
            super(img);
            this.color = color;
        }
        
        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // The circle takes the image's own size, so an icon made from a 16 by 16 image draws a
            // 16 by 16 disk.
            int width = getImage().getWidth(null);
            int height = getImage().getHeight(null);
            Graphics2D g2d = (Graphics2D)g;
            // Rendering hints are saved, set for smooth ovals, and restored before the image is
            // drawn.
            WmiFontMetrics.RenderingHintsContainer rhc = WmiFontMetrics.getRenderingHints(g2d);
            WmiFontMetrics.setRenderingHints(g2d);
            g2d.setColor(color.darker());
            g2d.fillOval(x, y, width, height);
            g2d.setColor(color);
            g2d.fillOval(x + 1, y + 1, width - 2, height - 2);
            WmiFontMetrics.setRenderingHints(g2d, rhc);
            g2d.drawImage(getImage(), x, y, width, height, null);
        }
    }
    
    /**
     * Turns any image into a one-color silhouette in color c.
     */
    private static class ColorFilter extends RGBImageFilter {
        private Color c;
        
        
        @Override
        public int filterRGB(int x, int y, final int rgb) {
            // The XOR keeps the alpha and the OR sets all RGB bits, so c1 is the source alpha over
            // white, and masking with c gives c's RGB. Example: 0x80123456 with c 0xFF405060 gives
            // 0x80405060.
            int c1 = (rgb ^ 0xffffff) | 0xffffff;
            return c1 & c.getRGB();
        }
        
        public ColorFilter(Color c) {
            this.c = c;
        }
    }
    
    public static boolean canCloseWorkbook(String workbookName) {
        // True only when no worksheet view of the workbook is open and no video player in an open
        // view uses its client.
        boolean canClose = false;
        
        if(getViewsForWorkbook(workbookName).isEmpty()) { // only close if no views are open and editing, otherwise ignore the event
            if(!isVideoUsingWorkbook(workbookName)) { // only close if no video player is using the workbook
                canClose = true;
            }
        }
        return canClose;
    }
    
    /**
     * Checks whether a video player in an open view is using the client of the given workbook.
     */
    private static boolean isVideoUsingWorkbook(String workbookName) {
        
        boolean videoUsesWorkbook = false;
        
        windows:
        for (WmiWorksheetWindow window : WmiWorksheet.getInstance().getWorksheetManager().getOpenWindowList(0)) {
            
            final JFrame frame = window.getFrameWindow();
            if (frame instanceof WmiWorksheetFrameWindow) {
                final WmiWorksheetFrameWindow worksheetFrame = (WmiWorksheetFrameWindow) frame;
                final Iterator<WmiWorksheetView> views_it = worksheetFrame.getViewIterator();
                while (views_it.hasNext()) {
                    Object view = views_it.next();
                    // Searches forward from the last player found for the next one, until the
                    // search returns null.
                    while(view != null) {
                        view = WmiViewSearcher.findFirstDescendantForward((WmiView)view, WmiViewSearcher.matchModelTag(WmiWorksheetTag.EC_VIDEO_PLAYER));
                        if(view instanceof WmiECVideoPlayerView) {
                            WmiWorkbookClient client = ((WmiECVideoPlayerView)view).getClient();
                            if(client != null && workbookName != null) {
                                if(workbookName.equals(client.getName())) {
                                    videoUsesWorkbook = true;
                                    WmiConsoleLog.debug("Video player is using this client. Don't close it yet.");
                                    // On a match the rest of this window is skipped, and the
                                    // result stays true while the other windows are still checked.
                                    continue windows;
                                }
                            }
                        }
                    }
                }
            }
        }
        return videoUsesWorkbook;
    }
}
