/*
 * Checks StagePathController.update on a grid of 128-unit cells, where the tile index grows by 1
 * per column and 100 per row.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StagePathControllerTest
{
	private final StagePathController car = new StagePathController(null);

	private void place(int tile, int x, int y, int heading)
	{
		car.tileIndex = tile;
		car.posX = x;
		car.posY = y;
		// Cell offsets are the position modulo the 128-unit cell.
		car.cellOffsetX = x % 128;
		car.cellOffsetY = y % 128;
		car.heading = heading;
		car.speed = 10;
	}

	@Test
	public void straightHeadingsMoveBySpeedAndCrossIntoTheNextCell()
	{
		place(403, 500, 520, 4);
		car.update();
		assertEquals(510, car.posX);
		assertEquals(520, car.posY);
		assertEquals(403, car.tileIndex);
		// 510 + 10 = 520 passes 512, so the tile goes from 403 to 404 at offset 520 % 128 = 8.
		car.update();
		assertEquals(404, car.tileIndex);
		assertEquals(8, car.cellOffsetX);

		place(403, 500, 630, 8);
		// 630 + 10 = 640 = 5 * 128, so the car enters the next row, tile 503, at offset 0.
		car.update();
		assertEquals(640, car.posY);
		assertEquals(503, car.tileIndex);
		assertEquals(0, car.cellOffsetY);
	}

	@Test
	public void diagonalHeadingsKeepTheirThousandths()
	{
		place(403, 500, 530, 1);
		car.update();
		assertEquals(503, car.posX);
		assertEquals(524, car.posY);
		car.update();
		assertEquals(506, car.posX);
		assertEquals("the thousandths left over make a longer step", 517, car.posY);
		assertEquals(-332, car.subY);
	}

	@Test
	public void aTriggerLineTurnsTheCarOneHeadingATimeTowardsItsTarget()
	{
		place(105, 745, 228, 2);
		car.stage = 3;
		car.update();
		assertEquals(4, car.stage);
		assertEquals(0, car.targetHeading);
		assertEquals(1, car.heading);
		car.update();
		assertEquals(0, car.heading);
		car.update();
		assertEquals("the other animation frame of heading 0", 100, car.heading);
		car.update();
		assertEquals(100, car.heading);
	}
}
