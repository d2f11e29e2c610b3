// Stand-in for the outside pd.foam.FoamLoader library class, written from its callers.
// Builds a JPanel from a .gui_xml form resource. Format: a root <form> (a panel) holding
// <panel> and <component> elements. A panel has layout="border|flow|grid" (flow: align="left|
// center|right"; grid: rows, cols) and an optional title. A component has type="button|checkbox|
// combo|label|list|password|table|textfield|scroll", name, text, columns and size="w,h"; a scroll
// wraps its one child element. In a border layout, constraint="North|South|East|West|Center".
package pd.foam;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FoamLoader {
	private static final int GAP = 5;

	public static JPanel loadResource(String path) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if(loader==null) loader = FoamLoader.class.getClassLoader();
		InputStream in = loader.getResourceAsStream(path);
		if(in==null) throw new IllegalArgumentException("Form not found: "+path);
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			JPanel panel = createPanel(root);
			panel.setBorder(BorderFactory.createEmptyBorder(GAP,GAP,GAP,GAP));
			return panel;
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot load form "+path+": "+e,e);
		} finally {
			try { in.close(); } catch (Exception e) {}
		}
	}

	private static JPanel createPanel(Element e) {
		JPanel panel = new JPanel();
		String layout = e.getAttribute("layout");
		if(layout.equals("flow")) {
			String align = e.getAttribute("align");
			panel.setLayout(new FlowLayout(align.equals("left") ? FlowLayout.LEFT
					: align.equals("right") ? FlowLayout.RIGHT : FlowLayout.CENTER,GAP,GAP));
		} else if(layout.equals("grid")) {
			panel.setLayout(new GridLayout(intAttribute(e,"rows",0),intAttribute(e,"cols",1),GAP,GAP));
		} else {
			panel.setLayout(new BorderLayout(GAP,GAP));
		}
		if(e.getAttribute("title").length()>0)
			panel.setBorder(BorderFactory.createTitledBorder(e.getAttribute("title")));
		NodeList children = e.getChildNodes();
		for(int i=0;i<children.getLength();i++) {
			if(children.item(i).getNodeType()!=Node.ELEMENT_NODE) continue;
			Element child = (Element)children.item(i);
			String constraint = child.getAttribute("constraint");
			if(panel.getLayout() instanceof BorderLayout && constraint.length()==0)
				constraint = BorderLayout.CENTER;
			panel.add(createComponent(child),constraint.length()>0 ? constraint : null);
		}
		return panel;
	}

	private static Component createComponent(Element e) {
		JComponent c;
		String type = e.getAttribute("type");
		String text = e.getAttribute("text");
		if(e.getTagName().equals("panel")) c = createPanel(e);
		else if(type.equals("button")) c = new JButton(text);
		else if(type.equals("checkbox")) c = new JCheckBox(text);
		else if(type.equals("combo")) c = new JComboBox();
		else if(type.equals("label")) c = new JLabel(text);
		else if(type.equals("list")) c = new JList();
		else if(type.equals("password")) c = new JPasswordField(text,intAttribute(e,"columns",10));
		else if(type.equals("table")) c = new JTable();
		else if(type.equals("textfield")) c = new JTextField(text,intAttribute(e,"columns",10));
		else if(type.equals("scroll")) {
			NodeList children = e.getElementsByTagName("*");
			c = new JScrollPane(children.getLength()>0 ? createComponent((Element)children.item(0)) : null);
		}
		else throw new IllegalArgumentException("Unknown component type: "+type);
		if(e.getAttribute("name").length()>0) c.setName(e.getAttribute("name"));
		String[] size = e.getAttribute("size").split(",");
		if(size.length==2)
			c.setPreferredSize(new Dimension(Integer.parseInt(size[0].trim()),Integer.parseInt(size[1].trim())));
		return c;
	}

	private static int intAttribute(Element e, String name, int def) {
		String value = e.getAttribute(name);
		return value.length()>0 ? Integer.parseInt(value) : def;
	}
}
