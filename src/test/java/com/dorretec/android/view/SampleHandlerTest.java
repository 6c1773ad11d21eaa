/*
 * Checks that SampleHandler, run by a SAX parser over an indented ad reply, passes the
 * whitespace-trimmed img_path and filename text to the view's ImageFileSave. The anonymous AdView
 * records those two arguments instead of saving anything.
 */
package com.dorretec.android.view;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SampleHandlerTest {
	@Test
	public void indentedResponseSavesTheTrimmedImage() throws Exception {
		// A two-slot array so the anonymous subclass can write back the path and name it receives.
		final String[] saved = new String[2];
		AdView view = new AdView(RuntimeEnvironment.getApplication()) {
			@Override
			public void ImageFileSave(String imgPath, String fileName) {
				saved[0] = imgPath;
				saved[1] = fileName;
			}
		};
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// A namespace-aware parser fills in local names in the element callbacks; a plain SAX
		// factory can pass an empty local name.
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new InputSource(new StringReader(
				"<ad>\n  <img_path>\n    http://img.example/b/\n  </img_path>\n  <filename> banner.png </filename>\n</ad>\n")),
				new SampleHandler(view));
		// The element text spans a newline and indentation on each side, so these checks prove it
		// is trimmed.
		assertEquals("http://img.example/b/", saved[0]);
		assertEquals("banner.png", saved[1]);
	}
}
