/*
 * Stand-in for Stripe's card-token API (POST https://api.stripe.com/v1/tokens), the one Stripe call
 * the app makes (stripe-android 1.0.3 through stripe-java 1.40): Stripe cannot be had here. It
 * answers as Stripe does for a declined card (status 402, "card_declined") for every card, unless
 * a test's own call has authorised that card number with authorise(); an authorised card gets a
 * token "tok_standin_<n>". Mounted on AppServer at /v1/tokens (setting welvelin.stripe.api).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class StripeStandIn implements HttpHandler {

	private final Set<String> authorised = new HashSet<String>();
	private final List<String> tokens = new ArrayList<String>();

	/** Lets this card number have a token; every other card is declined. */
	public synchronized void authorise(String cardNumber) {
		authorised.add(cardNumber);
	}

	/** The ids of the tokens handed out, oldest first. */
	public synchronized List<String> tokens() {
		return new ArrayList<String>(tokens);
	}

	/**
	 * Stripe answers 401 to a request without a valid API key, but this stub never reads the
	 * request's headers, so it accepts any caller.
	 */
	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : AppServer.read(exchange.getRequestBody()).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String number = form.get("card[number]");
		int status;
		JSONObject reply = new JSONObject();
		try {
			synchronized (this) {
				if (number != null && authorised.contains(number)) {
					String id = "tok_standin_" + (tokens.size() + 1);
					tokens.add(id);
					JSONObject card = new JSONObject();
					card.put("object", "card");
					card.put("last4", number.substring(Math.max(0, number.length() - 4)));
					card.put("exp_month", Integer.valueOf(form.get("card[exp_month]")));
					card.put("exp_year", Integer.valueOf(form.get("card[exp_year]")));
					reply.put("id", id);
					reply.put("object", "token");
					reply.put("livemode", false);
					reply.put("created", System.currentTimeMillis() / 1000);
					reply.put("used", false);
					reply.put("type", "card");
					reply.put("card", card);
					status = 200;
				} else {
					JSONObject error = new JSONObject();
					error.put("type", "card_error");
					error.put("code", "card_declined");
					error.put("message", "Your card was declined.");
					reply.put("error", error);
					status = 402;
				}
			}
		} catch (Exception e) {
			// A missing or non-numeric expiry month or year ends here as status 400 with an empty
			// JSON object, unlike Stripe, whose error replies always carry an error object.
			reply = new JSONObject();
			status = 400;
		}
		AppServer.send(exchange, status, reply.toString());
	}
}
