/*
 * Reports a details page whose HTTP status is not OK; it keeps the response so callers can read
 * its URL and status code, and uses the status message as its message.
 */
package pro.evlemex.core;

import java.net.URL;

import pro.sytelor.util.HttpRequest;
import pro.sytelor.errors.WrappedException;

public class ScrapeException extends Exception {
    private HttpRequest response;

    ScrapeException(HttpRequest response) throws WrappedException {
        super(response.getStatusMessage());
        this.response = response;
    }

    public Exception getCauseException() {
        return (Exception) super.getCause();
    }

    public URL getUrl() {
        return response.getUrl();
    }

    public int getStatusCode() throws WrappedException {
        return response.getStatusCode();
    }

    /**
     * Joins URL, status code and message with spaces, so a 404 reply gives the URL followed by 404
     * and the status message.
     */
    public String describe() throws WrappedException {
        return getUrl() + " " + getStatusCode() + " " + getMessage();
    }

    @Override
    public Throwable getCause() {
        return getCauseException();
    }
}
