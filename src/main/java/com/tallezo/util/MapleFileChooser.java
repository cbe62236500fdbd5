package com.tallezo.util;

import com.tallezo.mathdoc.exception.WmiErrorLog;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

/**
 * A file chooser that resolves Windows shortcuts, uses the AWT file dialog on Mac,
 * and on Windows can work around a file chooser that fails because of the shell folder manager.
 */
public class MapleFileChooser extends JFileChooser
{	
	private static final long serialVersionUID = 1L;
	/**
	 * Computed once at class load by constructing a probe chooser. While this runs the field still
	 * holds its default false, so the probe's setup keeps the shell folder.
	 */
	protected static final boolean isWorkaround = initWorkaround();
	protected File[] macSelectedFiles = null;
	/** Set when approveSelection approves, so that the AWT file dialog can return its decision. */
	private boolean selectionApproved = false;
	
	static boolean initWorkaround()
	{
		/*
		 * Try to instantiate a file chooser and catch the exception if it fails because of the shell folder.
		 * If it does, use reflection to replace the shell folder manager.
		 */
		boolean isWorkaround = false;
		if (RuntimePlatform.isWindows())
		{
			try 
			{
				new MapleFileChooser();
			}
			catch (Exception e)
			{
				// Only a failure whose text contains "shell" (case-sensitive) turns on the
				// workaround; any other construction failure is swallowed and leaves it off.
				if (e.toString().indexOf("shell") != -1)
				{
					isWorkaround = true;
					try 
					{
						replaceShellFolderManager();
					} 
					catch (InvocationTargetException ex) 
					{
						WmiErrorLog.log(ex);
					}
				}
			}
		}
		return isWorkaround;
	}
	
	public MapleFileChooser()
	{
		super();
	}
	
	public MapleFileChooser(String path)
	{
		super(path);
	}
	
	public MapleFileChooser(File file)
	{
		super(file);
	}


	/**
	 * Replaces the shell folder manager of sun.awt.shell.ShellFolder with a new plain
	 * sun.awt.shell.ShellFolderManager instance. This value is applied globally and affects
	 * every file chooser of this application.
	 * @throws InvocationTargetException
	 */
	protected static void replaceShellFolderManager() throws InvocationTargetException
	{
		Class shellFolderManager = null;
		Constructor shellFolderManagerConstructor = null;

		try {
			shellFolderManager = Class.forName("sun.awt.shell.ShellFolderManager");
			Constructor[] constructors = shellFolderManager.getDeclaredConstructors();
			// use the no-argument constructor; the last one is kept if there is none
			for(int i=0; i<(constructors.length); i++) 
			{
				shellFolderManagerConstructor = constructors[i];
				if(shellFolderManagerConstructor.getGenericParameterTypes().length == 0)
				{
					shellFolderManagerConstructor.setAccessible(true);
					break;
				}
			}
			Class shellFolderClass = Class.forName("sun.awt.shell.ShellFolder"); //$NON-NLS-1$
			Field shellFolderField = shellFolderClass.getDeclaredField("shellFolderManager"); //$NON-NLS-1$
			shellFolderField.setAccessible(true);
			Object folderManager = shellFolderManagerConstructor.newInstance();
			// The field is static, so it is set on no instance, and every chooser in the process
			// sees the new manager.
			shellFolderField.set(null, folderManager);
		} catch(ClassNotFoundException cnfe) {
			WmiErrorLog.log(cnfe);
		} catch (SecurityException se) {
			WmiErrorLog.log(se);
		} catch (NoSuchFieldException nsfe) {
			WmiErrorLog.log(nsfe);
		} catch (IllegalArgumentException iae) {
			WmiErrorLog.log(iae);
		} catch (IllegalAccessException iae) {
			WmiErrorLog.log(iae);
		} catch (InstantiationException ie) {
			WmiErrorLog.log(ie);
		}
	}
	
	protected static File getWindowsShortcut(File file) throws InvocationTargetException
	{
		File target = null;
		if (isWindowsShortcut(file))
		{
			try
			{
				// resolve the link location through sun.awt.shell.ShellFolder via reflection
			    Class shellFolderClass = Class.forName("sun.awt.shell.ShellFolder"); //$NON-NLS-1$
			    Class[] paramTypes = {null};
			    Object[] params = {null};
				paramTypes[0] = Class.forName("java.io.File"); //$NON-NLS-1$
				  Method m = shellFolderClass.getMethod( "getShellFolder", paramTypes ); //$NON-NLS-1$
				  params[0] = file;
				  Object shellFolder = m.invoke(null, params); // static, no instance
				Method getLinkLocation = shellFolderClass.getMethod( "getLinkLocation", (Class[])null ); //$NON-NLS-1$
				Object linkLocation = getLinkLocation.invoke(shellFolder, (Object[])null); // no params
				if (linkLocation instanceof File)
				{
					target = (File)linkLocation;
				}
			}
			catch (ClassNotFoundException e)
			{
				// ignore
			}
			catch (NoSuchMethodException e)
			{
				// ignore
			}
			catch (IllegalAccessException e)
			{
				// ignore, not allowed
			}
			catch (InvocationTargetException e)
			{
				boolean rethrowException = true;
				Throwable cause = e.getTargetException();
				if (cause instanceof FileNotFoundException)
				{
					String message = cause.getMessage();
					// For a message like "Could not find file C:\x\a.txt", the target becomes
					// C:\x\a.txt instead of an error.
					if (message != null && message.startsWith(COULD_NOT_FIND_FILE))
					{
						// Instead of throwing the exception, take the file name from the message
						String fileName = message.substring(COULD_NOT_FIND_FILE.length(), message.length());
						target = new File(fileName);
						rethrowException = false;
					}
				}
				if(rethrowException)
				{
					// Any other failure inside the reflected calls reaches the caller, and
					// approveSelection then returns without approving.
					throw e;
				}
				
			}
			catch (Exception e)
			{
				// ignore all other exceptions
			}
		}
		return target;
	}

	public static boolean isWindowsShortcut(File file)
	{
		boolean isWindowsShortcut = false;
		if (file != null)
		{
			// Matches ".lnk" in any case, but only on Windows, so other platforms never resolve
			// shortcuts.
			isWindowsShortcut = (RuntimePlatform.isWindows() && file.getName().toLowerCase().endsWith(WIN_SHORTCUT_EXT)); 
		}
		return isWindowsShortcut;
	}
		
	/* (non-Javadoc)
	 * @see javax.swing.JFileChooser#setup(javax.swing.filechooser.FileSystemView)
	 */
	protected void setup(FileSystemView view) {
		if(isWorkaround)
		{
			// Set before super.setup, which installs the UI, so the UI never uses the shell
			// folder.
			putClientProperty("FileChooser.useShellFolder", Boolean.FALSE);
		}
		super.setup(view);
	}
	
	
	/**
	 * Subclasses override this; returning false for any file blocks approval of the whole
	 * selection.
	 */
	protected boolean processApprovedFile(File file)
	{
		// the default assumption is success
		return true;
	}
	
	private int showAwtFileDialog(Component parent, int mode)
	{
		Frame frame;
		if(parent instanceof Frame)
		{
			frame = (Frame)parent;
		}
		else
		{
			frame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, parent);
		}
	
		boolean changedDirectoryProperty = false;
		if(RuntimePlatform.isMac() && getFileSelectionMode() == JFileChooser.DIRECTORIES_ONLY)
		{
		    // A process-wide property. It is switched back only when this call set it, after the
		    // modal dialog closes.
		    System.setProperty("apple.awt.fileDialogForDirectories", "true");		   
		    changedDirectoryProperty = true;
		}
		FileDialog dlg = new FileDialog(frame, this.getDialogTitle(), mode);
		
		// A previous selection preselects its name, in the current directory if there is one.
		if(macSelectedFiles != null && macSelectedFiles[0] != null)
		{
			File dir = this.getCurrentDirectory();
			if(dir != null)
			{
				dlg.setDirectory(dir.getPath());
			}
			else
			{
				dlg.setDirectory(macSelectedFiles[0].getParent());
			}
			dlg.setFile(macSelectedFiles[0].getName());
		} 
		else 
		{
			dlg.setDirectory(getCurrentDirectory().getPath());
		}

		final FileFilter filter = getFileFilter();
		// Applies the chooser's current Swing filter to the AWT dialog.
		dlg.setFilenameFilter(new FilenameFilter()
		{
			public boolean accept(File dir, String name)	
			{
				File specific = new File(dir, name);
				return filter.accept(specific);
			}
		});

		dlg.setVisible(true);
		// The chosen file name, null when the dialog was cancelled.
		String fileName = dlg.getFile();
		if(changedDirectoryProperty)
		{
			System.setProperty("apple.awt.fileDialogForDirectories", "false");
		}
		
		int returnval = JFileChooser.CANCEL_OPTION;
		if(fileName != null)
		{
			setCurrentDirectory(new File(dlg.getDirectory()));
			macSelectedFiles = new File[1];
			macSelectedFiles[0] = new File(dlg.getDirectory() + fileName);
			
			// Runs shortcut resolution and processApprovedFile; APPROVE_OPTION is returned only
			// when the selection is approved.
			selectionApproved = false;
			approveSelection();
			if (selectionApproved)
			{
				returnval = JFileChooser.APPROVE_OPTION;
			}
		}
		
		return returnval;
	}
	
	public void setSelectedFile(File file)	
	{
		if(RuntimePlatform.isMac())
		{
			// On Mac the selection lives only in macSelectedFiles, and the superclass selection is
			// left untouched.
			macSelectedFiles = new File[1];
			macSelectedFiles[0] = file;
		} 
		else 
		{
			super.setSelectedFile(file);
		}
	}

	public File getSelectedFile() 
	{
		if(RuntimePlatform.isMac())
			return macSelectedFiles != null ? macSelectedFiles[0] : null;
		return super.getSelectedFile();
	}

	public File[] getSelectedFiles() 
	{
		if(RuntimePlatform.isMac())
			return macSelectedFiles;
		return super.getSelectedFiles();
	}
	
	/*
	 * (non-Javadoc)
	 * Special handling for OS X: uses the AWT file dialog.
	 * @see javax.swing.JFileChooser#showOpenDialog(java.awt.Component)
	 */	
	public int showOpenDialog(Component parent)	throws HeadlessException 
	{
		if(RuntimePlatform.isMac())
		{
			return showAwtFileDialog(parent, FileDialog.LOAD);
		}
		return super.showOpenDialog(parent);
	}

	public int showSaveDialog(Component parent) throws HeadlessException 
	{
		if(RuntimePlatform.isMac())
		{
			return showAwtFileDialog(parent, FileDialog.SAVE);
		}
		return super.showSaveDialog(parent);
	}
	
	/**
     * Resolves Windows shortcuts in the selection, processes each selected file and
     * approves the selection only if every file was processed successfully.
     */
    public void approveSelection()
    {
    	File[] selectedFiles;
		if (isMultiSelectionEnabled())
		{
			selectedFiles = getSelectedFiles();
		}
		else
		{
			// A single selection is wrapped as a one-element array whose element may be null, and
			// getWindowsShortcut returns null for null.
			selectedFiles = new File[1];
			selectedFiles[0] = getSelectedFile();
		}
		int successful = 0;
		for (int i=0; i<selectedFiles.length; i++)
		{
	    	File selectedFile = selectedFiles[i];
		    	try
	    	{
		    		File shortcutFile = getWindowsShortcut(selectedFile);
    			if (shortcutFile != null)
    			{
    				if(shortcutFile.isDirectory())
    				{
						// A shortcut to a directory: change to that directory
						setCurrentDirectory(shortcutFile);
						
						// clear the selected file
						setSelectedFile(null);
						
						// Returning here stops the loop and skips approval, so the dialog stays
						// open in the new directory.
						rescanCurrentDirectory();
						
						// The directory change invalidates the selected files
						return;
    				}
    				else if(!shortcutFile.equals(selectedFile))
    				{
    					// select the shortcut target instead of the shortcut
    					if (isMultiSelectionEnabled())
    					{
    						// keep the other selected files
    						selectedFiles[i] = shortcutFile;
    						setSelectedFiles(selectedFiles);
    						selectedFile = shortcutFile;
    					}
    					else
    					{
    						setSelectedFile(shortcutFile);
    						// Read back through getSelectedFile so that on Mac the value comes from
    						// macSelectedFiles.
    						selectedFile = getSelectedFile();
    					}
    				}
    			}
    		}
    		catch (InvocationTargetException e)
    		{
    			// Aborts the whole approval without processing the remaining files.
    			return;
    		}
			if (processApprovedFile(selectedFile))
			{
				successful++;
			}
		}
		// Every file must succeed, and an empty selection is never approved.
		if (selectedFiles.length > 0 && successful == selectedFiles.length)
		{
			selectionApproved = true;
			super.approveSelection();
		}
    }
	
	
	private static final String COULD_NOT_FIND_FILE = "Could not find file ";
	public static final String WIN_SHORTCUT_EXT = ".lnk";
}
