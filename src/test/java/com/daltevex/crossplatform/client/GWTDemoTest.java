/*
 * Compiles a GWT module with the GWT compiler in a separate JVM, loads the generated HTML page
 * from disk into HtmlUnit, and checks the tabs, canvas and label that the module builds.
 */
package com.daltevex.crossplatform.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.htmlunit.WebClient;
import org.htmlunit.html.DomNode;
import org.htmlunit.html.HtmlPage;
import org.junit.jupiter.api.Test;

class GWTDemoTest {

    @Test
    void theCompiledModulesPageShowsTheDrawingAndTestTabs() throws Exception {
        // The GWT compiler reads the Java sources; in a JVM of its own, writing under target/.
        Path log = Path.of("target/gwt-test.log");
        // src/main/java comes first on the classpath because GWT compiles from Java source, not
        // class files. It is followed by the test JVM's own classpath for the compiler and
        // libraries. -draftCompile skips most optimisation, and all compiler output is merged into
        // the log file.
        Process compiler = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", "src/main/java" + File.pathSeparator + System.getProperty("java.class.path"),
                "com.google.gwt.dev.Compiler", "-draftCompile", "-war", "target/gwt-test", "-workDir", "target/gwt-test-work",
                "com.daltevex.crossplatform.GWTTest").redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // The message supplier reads the log only when the exit code is not 0, so a failed compile
        // shows its output.
        assertEquals(0, compiler.waitFor(), () -> readString(log));

        try (WebClient browser = new WebClient()) {
            HtmlPage page = browser.getPage(new File("target/gwt-test/gwttest/GWTTest.html").toURI().toURL());
            // Waits up to 5000 ms so the module's script has built the page before the XPath
            // queries run.
            browser.waitForBackgroundJavaScript(5000);

            assertEquals(List.of("Drawing", "Test"), texts(page, "//div[@class='gwt-TabLayoutPanelTabInner']"));
            assertEquals(1, page.getByXPath("//div[contains(@class,'gwt-TabLayoutPanelContent')]//canvas").size());
            // Once laid out, the canvas is prepared and painted at the width it is shown.
            String[] widths = page.executeJavaScript("var c = document.getElementsByTagName('canvas')[0]; c.width + ' ' + c.offsetWidth")
                    .getJavaScriptResult().toString().split(" ");
            // e.g. a canvas laid out 300 pixels wide must also report a width attribute of 300;
            // both values are compared as text.
            assertEquals(widths[1], widths[0]);
            assertEquals(List.of("This is a test"), texts(page, "//div[contains(@class,'gwt-TabLayoutPanelContent')]//div[@class='gwt-Label']"));
        }
    }

    private static List<String> texts(HtmlPage page, String xpath) {
        // Each matched node's text content is returned, in document order.
        return page.<DomNode>getByXPath(xpath).stream().map(DomNode::getTextContent).collect(Collectors.toList());
    }

    private static String readString(Path path) {
        try {
            return Files.readString(path);
        } catch (java.io.IOException e) {
            // Returns the exception text instead of throwing, so a missing log does not hide the
            // compiler's failed exit code.
            return e.toString();
        }
    }
}
