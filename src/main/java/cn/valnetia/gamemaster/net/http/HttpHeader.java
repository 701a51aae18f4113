package cn.valnetia.gamemaster.net.http;

/**
 * One HTTP header of a request or a response.
 */
public class HttpHeader {

    public final String name;
    public final String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
