/*
 * Server that delegates to a GameServer built from the configuration's connection string. Login
 * and logout forward to it and invoke the supplied callbacks. startRoom creates the room remotely,
 * tracks a local HttpRoom via addRoom, attaches its listener and notifies server listeners. Room
 * and user lists are built into a RoomListResult and handed to the callback on the calling thread.
 */
package gub.net.server.http;

import gub.net.ServerConfiguration;
import gub.net.server.Callback;
import gub.net.server.Room;
import gub.net.server.Server;
import gub.net.server.result.LoginResult;
import gub.net.server.result.LogoutResult;
import gub.net.server.result.RoomListResult;

import java.util.ArrayList;
import java.util.List;

import org.franzgames.game.GameServer;

public class HttpServer extends Server {
	GameServer server;
	/**
	 * Stored only on successful login; logout invokes it if set.
	 */
	Callback logoutCallback;

	public HttpServer(ServerConfiguration conf) {
		super(conf);
		server = new GameServer(conf.getConnectionString());
	}

	public GameServer getGameServer() {
		return server;
	}

	@Override
	public void login(String username, String password, String realName, Callback loginCallback,
			Callback logoutCallback) {
		// When the game server rejects the login, neither callback runs.
		if (server.login(username, password)) {
			loginCallback.call(new LoginResult(null));
			this.logoutCallback = logoutCallback;
		}
	}

	@Override
	public void logout() {
		server.logout();
		if (logoutCallback != null) {
			logoutCallback.call(new LogoutResult(null));
		}
	}

	@Override
	public void startRoom(String roomName, boolean privateRoom) {
		List<String> occupants = new ArrayList<>();
		if (roomName == null || roomName.isBlank()) {
			return;
		} else {
			if (privateRoom) {
				// For a private room, the room name itself is put in the occupant list.
				occupants.add(roomName);
			}
			if (server.createRoom(roomName, privateRoom ? "private" : "public", occupants)) {
				// addRoom returns an already tracked room of the same name, since Room.equals
				// compares names.
				Room rm = addRoom(roomName);
				((HttpRoom) rm).registerListener();
				notifyOpenRoom(rm, privateRoom);
			}
		}
	}

	@Override
	public void getListOfRooms(Callback callback) {
		List<String> rooms = server.listOfRooms();
		RoomListResult result = new RoomListResult();
		rooms.forEach(room -> {
			result.addRoom(room);
			List<String> occupants = server.listOccupants(room);
			occupants.forEach(occupant -> {
				// Every occupant is reported with mode 0, the value of UserMode.NORMAL_MODE.
				result.addUser(room, occupant, 0);
			});
		});
		callback.call(result);
	}

	@Override
	public void getListOfUsers(String roomName, Callback callback) {
		List<String> occupants = server.listOccupants(roomName);
		RoomListResult result = new RoomListResult();
		occupants.forEach(occupant -> {
			result.addUser(roomName, occupant, 0);
		});
		callback.call(result);
	}

	@Override
	public boolean isValidRoom(String roomName) {
		// Rejects names containing a space, '#' or '&': "game#1" is invalid, "game1" valid.
		if (roomName.contains(" ") || roomName.contains("#") || roomName.contains("&")) {
			return false;
		}
		return true;
	}

	@Override
	public String getRoomPrefix() {
		return "";
	}

	@Override
	public void setAway(String message) {
	}

	@Override
	public void clearAway() {
	}

	@Override
	protected Room createRoom(String name) {
		return new HttpRoom(name);
	}

}
