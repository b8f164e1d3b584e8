/*
 * Drives the deployed pages through real browsers with Selenium, one ChromeDriver per simulated
 * user, all quit after each test. Users who must share an HTTP session copy the first browser's
 * session cookie; the others start their own. Chat checks compare the whole list of labels under
 * the vlayout, so order, missing lines and extra lines all count.
 */
package org.zkoss.cht.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.WebDriverWait;

/** The pages in headless Chromium, served by the jetty:start of mvn verify; each browser is a session of its own. */
public class PagesIT {
	/**
	 * it.url points the tests at another server; it must end with a slash, since page names are
	 * appended directly.
	 */
	private static final String URL = System.getProperty("it.url", "http://localhost:8080/");
	private final List<WebDriver> browsers = new ArrayList<>();

	@AfterEach
	public void quit() {
		browsers.forEach(WebDriver::quit);
	}

	@Test
	public void jmsChatReachesEverySession() {
		WebDriver alice = browser("jms.zul", null), bob = browser("jms.zul", null);
		send(alice, "from alice");
		waitForLines(bob, "from alice");
		// An empty send must add no line: the exact two-line lists waited for below could never
		// match if it had added one.
		send(bob, "");
		send(bob, "from bob");
		waitForLines(alice, "from alice", "from bob");
		waitForLines(bob, "from alice", "from bob");
	}

	@Test
	public void eventQueueChatStaysInItsSession() {
		WebDriver first = browser("eventqueue.zul", null), second = browser("eventqueue.zul", first),
				other = browser("eventqueue.zul", null);
		send(first, "one");
		waitForLines(second, "one");
		send(second, "");
		send(second, "two");
		waitForLines(first, "one", "two");
		// other has its own session, so it sees only its own line while second keeps exactly one
		// and two.
		send(other, "elsewhere");
		waitForLines(other, "elsewhere");
		waitForLines(second, "one", "two");
	}

	@Test
	public void sessionAttributeComesBackOnAnotherPage() {
		WebDriver first = browser("session.zul", null);
		// The second button is pressed before anything is stored; the checks after the first
		// button's click require that this left the label empty and raised no message box.
		button(first, 1).click();
		first.findElement(By.className("z-textbox")).sendKeys("kept");
		button(first, 0).click();
		waitFor(first, d -> button(d, 0).getText().equals("I'm clicked"));
		assertEquals("", first.findElement(By.className("z-label")).getText());
		assertTrue(first.findElements(By.className("z-messagebox-window")).isEmpty(), "error shown for an early Echo");
		// A second browser in the same session must read back the value typed in the first.
		WebDriver second = browser("session.zul", first);
		button(second, 1).click();
		waitFor(second, d -> d.findElement(By.className("z-label")).getText().equals("kept"));
		button(first, 1).click();
		waitFor(first, d -> button(d, 0).getText().equals("Click me !"));
		assertEquals("kept", first.findElement(By.className("z-label")).getText());
	}

	/** Opens page in a new browser, in the HTTP session of sameSessionAs where that is given. */
	private WebDriver browser(String page, WebDriver sameSessionAs) {
		ChromeOptions options = new ChromeOptions().setBinary("/usr/bin/chromium").addArguments("--headless",
				"--no-sandbox", "--disable-gpu", "--disable-background-networking", "--disable-component-update");
		ChromeDriverService service = new ChromeDriverService.Builder()
				.usingDriverExecutable(new File("/usr/bin/chromedriver")).build();
		WebDriver driver = new ChromeDriver(service, options);
		browsers.add(driver);
		if (sameSessionAs != null) {
			// Selenium adds a cookie only for the domain of the loaded page, so a page on the
			// server is opened first; the copied JSESSIONID then puts both browsers in one servlet
			// session.
			driver.get(URL + "zkau/");
			driver.manage().addCookie(sameSessionAs.manage().getCookieNamed("JSESSIONID"));
		}
		driver.get(URL + page);
		return driver;
	}

	private static WebElement button(WebDriver page, int index) {
		return page.findElements(By.className("z-button")).get(index);
	}

	private static void send(WebDriver page, String line) {
		page.findElement(By.className("z-textbox")).sendKeys(line);
		button(page, 0).click();
	}

	private static void waitForLines(WebDriver page, String... expected) {
		waitFor(page, d -> d.findElements(By.cssSelector(".z-vlayout .z-label")).stream().map(WebElement::getText)
				.collect(Collectors.toList()).equals(Arrays.asList(expected)));
	}

	private static void waitFor(WebDriver page, java.util.function.Function<WebDriver, Boolean> condition) {
		// ZK may replace elements while the condition reads them, so stale references are retried;
		// after 15 seconds until throws a timeout and the test fails.
		new WebDriverWait(page, Duration.ofSeconds(15)).ignoring(StaleElementReferenceException.class).until(condition);
	}
}
