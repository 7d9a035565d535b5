/*
 * Turns HTML into its displayed plain text by letting Swing's HTML editor pane parse and render
 * the markup, then reading back the whole selected text; main only reads a file into a string.
 */
package boxes.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Dictionary;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.text.html.HTMLDocument;

public class HTML2Text {

	private static Logger logger = Logger.getLogger(HTML2Text.class.getName());

	public static void main(String[] args) {
		String test = "";
		try {
			StringBuffer sb = new StringBuffer(1000);
			BufferedReader in = new BufferedReader(new FileReader(""));
			char[] cbuf = new char[1024];
			int readen;
			while ((readen = in.read(cbuf)) != -1) {
				sb.append(String.valueOf(cbuf, 0, readen));
				cbuf = new char[1024];
			}
			in.close();
			test = sb.toString();
		} catch (IOException ex) {
		}
	}

	public static String convert(String text) {
		String st = "";
		try {

			JEditorPane pane = new JEditorPane();
			pane.setContentType("text/html");

			final HTMLDocument doc = (HTMLDocument) pane.getDocument();

			Dictionary oDocProps = doc.getDocumentProperties();

			if (oDocProps.get("content-type") == null) {
				oDocProps.put("content-type", "text/html");
			}

			// the next lines do the trick:
			if (oDocProps.get("IgnoreCharsetDirective") == null) {
				// Without this flag, a charset meta tag in the text makes the HTML kit raise a
				// charset-change exception during setText instead of going on parsing.
				oDocProps.put("IgnoreCharsetDirective", Boolean.TRUE);
			}
			doc.setDocumentProperties(oDocProps);

			pane.setText(text);
			// Selecting everything and taking the selection returns the rendered text without
			// tags.
			pane.selectAll();
			st = pane.getSelectedText();
		} catch (Exception e) {

		}
		// An empty document gives a null selection and any exception leaves st unchanged, so both
		// cases return an empty string.
		return st == null ? "" : st;
	}

	/**
	 * Only static members are used, so instances are not created.
	 */
	private HTML2Text() {
	}

}
