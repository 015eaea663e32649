/*
 * Calls the car endpoints through DaoUtil against the shared test server: a packet of samples sent
 * for device-1, then the recommendations computed from it. Reply records a callback's outcome, and
 * await polls until either callback has run.
 */
package com.welvelin.car;

import com.welvelin.AppTestBase;
import com.welvelin.car.connectivity.DaoUtil;
import com.welvelin.car.models.LocationData;
import com.welvelin.car.models.Packet;
import com.welvelin.car.models.ReccomendResponse;
import com.welvelin.car.models.SensorData;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The car part: a packet of samples to the recognition server, then the recommendations. */
public class CarServersTest extends AppTestBase {

	/**
	 * Both callbacks set done, so await also returns on failure; value stays null when failed is
	 * set.
	 */
	static class Reply<T> extends DaoUtil.OnConnectionResponseListener<T> {
		T value;
		boolean failed;
		boolean done;

		@Override
		public void onConnectionResponseSuccess(T response) {
			value = response;
			done = true;
		}

		@Override
		public void onConnectionResponseError() {
			failed = true;
			done = true;
		}

		Reply<T> await() {
			waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return done;
				}
			});
			return this;
		}
	}

	private void send(Packet packet) {
		Reply<Boolean> sent = new Reply<Boolean>();
		DaoUtil.sendACRDataPacket(packet, sent);
		assertTrue(sent.await().value);
	}

	/** Standing still, then 1.1 km in one minute. */
	private Packet drive() {
		// Timestamps are in milliseconds: two accelerometer samples a second apart, and two fixes
		// 60000 ms apart whose latitudes differ by 0.01 degrees at the same longitude.
		Packet packet = new Packet();
		packet.setUuid("device-1");
		packet.getAcceleration().add(new SensorData(0, 0, 9.8f, 1000));
		packet.getAcceleration().add(new SensorData(0, 0, 9.9f, 2000));
		packet.getLocation().add(new LocationData(39.2175, 9.1128, 0));
		packet.getLocation().add(new LocationData(39.2075, 9.1128, 60000));
		return packet;
	}

	@Test
	public void sendPacket() {
		send(drive());
		// The server stores both fixes of the packet.
		assertEquals(2, server.packets("device-1").get(0).optJSONArray("location").length());
	}

	@Test
	public void recommendations() {
		send(drive());
		Reply<ReccomendResponse> reply = new Reply<ReccomendResponse>();
		DaoUtil.getReccomendedPOIs("device-1", 39.2040, 9.1630, reply);
		ReccomendResponse response = reply.await().value;
		// The packet sent above is recognised as driving, and five activities come back led by a2.
		assertEquals("driving", response.getActivity());
		assertEquals(5, response.getActivities().size());
		assertEquals("a2", response.getActivities().get(0).getId());

		Reply<ReccomendResponse> unknown = new Reply<ReccomendResponse>();
		// A device with no packets gets an empty activity string instead of an error.
		DaoUtil.getReccomendedActivities("device-2", 39.2040, 9.1630, unknown);
		assertEquals("", unknown.await().value.getActivity());
	}
}
