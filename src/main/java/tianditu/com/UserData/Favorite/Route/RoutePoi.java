/*
 * Writes a route node as a fixed-layout record and parses it back: reserved int, node type, name,
 * a blank 128-length string, x, y, address and phone. writePoi and readPoi must keep the same
 * field order, since the record holds no field markers.
 */
package tianditu.com.UserData.Favorite.Route;

import com.fenvalio.engine.RouteInfo.RouteNode;

import java.io.IOException;

import tianditu.com.UserData.Favorite.Base.ByteBufferParser;
import tianditu.com.UserData.Favorite.Base.ByteFileWrite;

public class RoutePoi {
	// 写入指南：
	// 类型		长度				变量
	// Int		4				保留字段
	// Int		4				type
	// str		64				strName
	// str		128				空字段
	// Dou		8				x
	// Dou		8				y
	// str		128				strAddr
	// str		64				strTel
	public static final int SIZEOF_POI = 792;
	
	public boolean writePoi(ByteFileWrite file, RouteNode routeNode) throws IOException {
		if (file == null) {
			return false;
		}
		// A null node still takes up a slot of SIZEOF_POI zero bytes, so the data that follows
		// stays in place.
		if (routeNode == null) {
			//写入空的点数据占位
			byte[] temp = new byte[SIZEOF_POI];
			file.write(temp);
			return true;
		}
		file.writeInt(0);// 保留字段
		file.writeInt(routeNode.getNodeType());
		file.writeString(routeNode.mStrName, 64);
		file.writeString("", 128);
		file.writeDoubleValue(routeNode.getX());
		file.writeDoubleValue(routeNode.getY());
		file.writeString(routeNode.mStrAdd, 128);
		file.writeString(routeNode.mStrTel, 64);
		return true;
	}
	
	public boolean readPoi(ByteBufferParser parser, RouteNode routeNode) {
		// Returns false before reading anything, so the parser's position does not move.
		if (parser == null || routeNode == null) {
			return false;
		}
		parser.readInt();// 保留字段
		routeNode.setNodeType(parser.readInt());
		routeNode.mStrName = parser.readString(64);
		// Skips the blank string that writePoi writes.
		parser.readString(128);
		double x = parser.readDouble();
		double y = parser.readDouble();
		routeNode.setPoint(x, y);
		routeNode.mStrAdd = parser.readString(128);
		routeNode.mStrTel = parser.readString(64);
		return true;
	}
}
