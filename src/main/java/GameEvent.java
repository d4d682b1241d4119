/*
 * Holds one random event's trigger conditions, dialogue lines and stat effects, filled through the
 * set/add pairs and then driven by GameCanvas. tryTrigger tests the conditions against game.stats;
 * draw is called repeatedly, showing one line per call once no message is on screen, then applying
 * effects and retiring one-shot events. Each set*Count call must come before its add calls,
 * because it allocates the arrays the adds fill.
 */
import javax.microedition.lcdui.Graphics;

/**
 * 随机事件，由 /a.dat 读入
 */
public class GameEvent {
	/** -1:任何活动 其他:日程表的行 */
	public byte sceneId;
	public int id;
	public int group;
	/** 大于1000:每天判定 其他:千分比 */
	public int chance;
	/** 1:只发生一次 -1:已发生过 */
	public byte flag;
	/** 接着发生的事件id，0:没有 */
	public int link;

	/** 条件: 数值>=0 表示 stats[属性]>=数值，数值<0 表示 stats[属性]<-数值 */
	public int conditionStats[],conditionValues[];
	public String texts[];
	/** 说话的人: -1 旁白 0-9 NPC 10 主角 */
	public int speakers[];
	public int effectStats[],effectValues[];
	public int conditionCount,textCount,effectCount;

	/** 下一句要显示的文字 */
	public int textIndex = 0;

	public void setConditionCount(int n) {
		conditionStats = new int[n];
		conditionValues = new int[n];
		conditionCount = 0;
	}

	public void addCondition(int stat, int value) {
		// Writes at the running count, so at most n adds fit after setConditionCount(n).
		conditionStats[conditionCount] = stat;
		conditionValues[conditionCount] = value;
		conditionCount++;
	}

	public void setTextCount(int n) {
		texts = new String[n];
		speakers = new int[n];
		textCount = 0;
	}

	public void addText(String text, int speaker) {
		texts[textCount] = text;
		speakers[textCount] = speaker;
		textCount++;
	}

	public void setEffectCount(int n) {
		effectStats = new int[n];
		effectValues = new int[n];
		effectCount = 0;
	}

	public void addEffect(int stat, int value) {
		effectStats[effectCount] = stat;
		effectValues[effectCount] = value;
		effectCount++;
	}

	/** 条件都满足时返回事件id，否则返回-1 */
	public int tryTrigger(GameCanvas game) {
		// A one-shot event that has already run never fires again.
		if (flag == -1) {
			return -1;
		}

		int index = 0;
		while (index < conditionCount) {
			// Example: value 30 on stat 2 needs stats[2] >= 30, while value -30 needs stats[2] <
			// 30.
			if (conditionValues[index] >= 0) {
				if (game.stats[conditionStats[index]] < conditionValues[index]) {
					return -1;
				}
			} else if (game.stats[conditionStats[index]] >= -conditionValues[index]) {
				return -1;
			}

			index++;
		}

		return id;
	}

	/** 事件id在 eventList 里的位置 */
	public static int resolve(int id, GameCanvas game) {
		int index = 0;
		while (index < game.eventList.length) {
			if (game.eventList[index].id == id) {
				return index;
			}

			index++;
		}

		return -1;
	}

	/** 事件开始时调用一次，之后 eventActive 期间每帧调用 */
	public void draw(GameCanvas game, Graphics g) {
		game.eventActive = true;

		// 等上一句对话消失
		if (game.messageShown) {
			return;
		}

		// With textCount 3, the fourth call made with no message shown applies the effects.
		if (textIndex < textCount) {
			game.showDialog(texts[textIndex], speakers[textIndex]);
			textIndex++;
			return;
		}

		// 对话结束，数值变化
		textIndex = 0;
		int index = 0;
		while (index < effectCount) {
			game.stats[effectStats[index]] += effectValues[index];
			index++;
		}

		if (flag == 1) {
			flag = -1;
		}

		game.eventActive = false;

		// 连续事件
		if (link != 0) {
			// The linked event starts in the same call, and its draw sets eventActive back to
			// true.
			game.currentEventIndex = (byte) resolve(link, game);
			game.eventList[game.currentEventIndex].draw(game, g);
		}
	}
}
