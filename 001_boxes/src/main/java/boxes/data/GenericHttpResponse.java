package boxes.data;

/**
 * The answer of an HTTP request (SagemLiveBoxOnMRA declares such locals and never fills them).
 */
public class GenericHttpResponse {
}
