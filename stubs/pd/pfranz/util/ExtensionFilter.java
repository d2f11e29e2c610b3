// Stand-in for the outside library class pd.pfranz.util.ExtensionFilter, written from its
// callers: a file chooser filter passing folders and files with the given extensions.
package pd.pfranz.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtensionFilter extends FileFilter
{
    private String[] exts;
    private String desc;

    public ExtensionFilter(String ext, String desc)
    {
        this(new String[] {ext}, desc);
    }

    public ExtensionFilter(String[] exts, String desc)
    {
        this.exts = exts;
        this.desc = desc;
    }

    public boolean accept(File file)
    {
        if(file.isDirectory())
            return true;
        String name = file.getName().toLowerCase();
        for(int i = 0; i < exts.length; i++)
        {
            if(name.endsWith("." + exts[i].toLowerCase()))
                return true;
        }
        return false;
    }

    public String getDescription()
    {
        return desc;
    }
}
