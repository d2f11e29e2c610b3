// Stand-in for the outside library class pd.sgbeal.ui.JFileSaver, written from its callers: a file
// chooser that writes the text it holds to the file chosen for saving, and reads the text of the
// file chosen for opening.
package pd.sgbeal.ui;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class JFileSaver extends JFileChooser
{
    private String text;
    private String extension;

    public JFileSaver(String dir)
    {
        super(dir);
    }

    public void setTextToSave(String text)
    {
        this.text = text;
    }

    /**
     * The text to save, or after showOpenDialog the text of the chosen file.
     */
    public String getTextToSave()
    {
        return text;
    }

    /**
     * Added to a saved file's name when it does not end in it, e.g. "ssd".
     */
    public void setExtension(String extension)
    {
        this.extension = extension;
    }

    /**
     * A file that cannot be read is reported and counts as CANCEL_OPTION.
     */
    public int showOpenDialog(Component parent)
    {
        int result = super.showOpenDialog(parent);
        if (result == APPROVE_OPTION) {
            try {
                text = new String(Files.readAllBytes(getSelectedFile().toPath()));
            } catch (IOException e) {
                JOptionPane.showMessageDialog(parent, "Could not read " + getSelectedFile() + ": " + e.getMessage(),
                    "Open Error", JOptionPane.ERROR_MESSAGE);
                return CANCEL_OPTION;
            }
        }
        return result;
    }

    /**
     * A file that cannot be written is reported and counts as ERROR_OPTION.
     */
    public int showSaveDialog(Component parent)
    {
        int result = super.showSaveDialog(parent);
        if (result == APPROVE_OPTION) {
            File file = getSelectedFile();
            if (extension != null && !file.getName().endsWith("." + extension))
                file = new File(file.getPath() + "." + extension);
            try (Writer out = new FileWriter(file)) {
                out.write(text == null ? "" : text);
            } catch (IOException e) {
                JOptionPane.showMessageDialog(parent, "Could not write " + file + ": " + e.getMessage(),
                    "Save Error", JOptionPane.ERROR_MESSAGE);
                return ERROR_OPTION;
            }
        }
        return result;
    }
}
