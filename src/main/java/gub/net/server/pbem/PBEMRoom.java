/*
 * A Room for the PBEM network whose constructor only hands the name to the base Room. Every
 * messaging and room-management operation it overrides throws UnsupportedOperationException. So a
 * PBEMRoom can be constructed and named, but nothing may send messages through it or change its
 * ownership, privacy, operators or membership.
 */
package gub.net.server.pbem;

import gub.net.GUBNetMessage;
import gub.net.server.Room;

public class PBEMRoom extends Room
    {

    public PBEMRoom(String name)
        {
        // PBEMServer.createRoom builds its rooms through this constructor.
        super(name);
        }


	@Override
    public void sendTextMessage(String text)
        {
        // Both text and object messages throw here, so neither kind can be sent through this room.
        throw new UnsupportedOperationException("Not supported yet.");
        }

    @Override
    public void sendObjectMessage(GUBNetMessage msg)
        {
        throw new UnsupportedOperationException("Not supported yet.");
        }

    @Override
    public void createRoom()
        {
        // createRoom throws as well, so any caller that invokes it on a PBEMRoom fails.
        throw new UnsupportedOperationException("Not supported yet.");
        }

    @Override
    public void setRoomDescription(String name)
        {
        throw new UnsupportedOperationException("Not supported yet.");
        }

    @Override
    public void changeRoomOwnership(String changeTo)
        {
        throw new UnsupportedOperationException("Not supported yet.");
        }

    @Override
    public void addRoomOperator(String username)
        {
        throw new UnsupportedOperationException("Not supported yet.");
        }

    @Override
    public void makePrivate()
        {
        throw new UnsupportedOperationException("Not supported yet.");
        }

    @Override
    public void makePublic()
        {
        throw new UnsupportedOperationException("Not supported yet.");
        }

    @Override
    public void inviteUser(String username)
        {
        throw new UnsupportedOperationException("Not supported yet.");
        }

    @Override
    public void kickUser(String username)
        {
        throw new UnsupportedOperationException("Not supported yet.");
        }

    }
